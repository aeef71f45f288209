package com.dream.era.common;

public final class BuildConfig {
}
