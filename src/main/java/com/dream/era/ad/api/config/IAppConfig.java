package com.dream.era.ad.api.config;

/**
 * The host app's hooks for the ad SDK.
 */
public interface IAppConfig {
}
