package com.dream.era.ad.api.api;

/**
 * The ad SDK's entry. manager.DependManager loads its implementation by class name, so that class
 * needs a public no-argument constructor.
 */
public interface IDreamAdSDKApi {

    void init();

    IBannerAdApi getBannerAdApi();

    String getOaid();
}
