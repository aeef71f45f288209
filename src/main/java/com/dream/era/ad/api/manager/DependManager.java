package com.dream.era.ad.api.manager;

import com.dream.era.ad.api.api.IDreamAdSDKApi;

public class DependManager {

    public static volatile boolean isDebug = false;
    public static volatile String channelName = "";

    private static IDreamAdSDKApi instance;

    /**
     * Loads the ad SDK's implementation by its class name once; null when it is absent.
     */
    public static synchronized IDreamAdSDKApi getInstance() {
        if (instance != null) {
            return instance;
        }
        try {
            Class<?> clazz = Class.forName("com.dream.era.ad.sdk.keep.DreamAdSDKImpl");
            instance = (IDreamAdSDKApi) clazz.newInstance();
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return instance;
    }
}
