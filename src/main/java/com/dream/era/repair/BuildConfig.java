package com.dream.era.repair;

public final class BuildConfig {
}
