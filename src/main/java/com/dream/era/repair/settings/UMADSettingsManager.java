/*
 * Keeps one lazily created settings object with an ad switch and an ad config string read from
 * GlobalSDK under "ad_config". Loading the nested Singleton class on the first getInstance call
 * builds it with ads on, except on the "update_vivo" channel or global builds, and fills in the
 * config.
 */
package com.dream.era.repair.settings;

import android.text.TextUtils;

import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;

/**
 * 友盟广告参数配置类-单例
 */
public class UMADSettingsManager {

    private static final String TAG = "UMADSettingsManager";

    public boolean adEnabled; // 是否允许启用友盟广告
    public String config; // 广告配置

    public final String getConfig() {
        if (TextUtils.isEmpty(config)) {
            config = GlobalSDK.getConfig("ad_config");
            Logger.debug(TAG, "getConfig() called; config : " + config);
        }
        // Turns a null result into an empty string so callers never get null; while the config
        // stays empty, every call asks GlobalSDK again.
        if (TextUtils.isEmpty(config)) {
            config = "";
        }
        return config;
    }

    public static final class Singleton {
        public static final UMADSettingsManager instance;

        static {
            UMADSettingsManager manager = new UMADSettingsManager();
            manager.adEnabled = true;
            manager.config = manager.getConfig();
            if ("update_vivo".equals(AppUtils.getChannel()) || AppUtils.isGlobal()) {
                Logger.debug(TAG, "UMADSettingsManager() vivo或者 global渠道，默认广告开关为 false");
                manager.adEnabled = false;
            }
            instance = manager;
        }
    }

    public static UMADSettingsManager getInstance() {
        return Singleton.instance;
    }
}
