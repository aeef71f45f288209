package com.dream.era.ad.api.config;

/**
 * The host app's ad codes for the ad SDK.
 */
public interface IAdCodeConfig {
}
