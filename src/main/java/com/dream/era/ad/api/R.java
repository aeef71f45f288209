package com.dream.era.ad.api;

public final class R {
}
