/*
 * Decides whether ads may be shown, both overall and for the splash and tools screens. Each check
 * reads the JSON config string from UMADSettingsManager and falls back to its adEnabled flag. The
 * per-screen checks apply only after isEnableAD passes, and isEnableAD also weighs VIP status and,
 * in debug builds, a forbid switch and test accounts.
 */
package com.dream.era.repair.ad;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;
import com.dream.era.repair.settings.UMADSettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     判断广告是否开启
 *     -判断当前广告是否能够开启
 *     -判断splash广告是否能够开启
 *     -判断除去splash广告之外其他的广告开启
 * </pre>
 */
public class ADManager {

    public static final class Singleton {
    }

    /**
     * 判断广告是否开启 --- 去除vip或退款的判断
     */
    public static boolean isEnableADConfig() {
        UMADSettingsManager umadSettingsManager = UMADSettingsManager.getInstance();
        String config = umadSettingsManager.getConfig();
        Logger.d("UMADSettingsManager", "isEnableAD() called; config : " + config);
        boolean enabled = umadSettingsManager.adEnabled;
        // An empty config keeps the adEnabled default. Malformed JSON is logged and also keeps the
        // default, so a bad config does not throw to callers.
        if (!TextUtils.isEmpty(config)) {
            try {
                enabled = new JSONObject(config).optBoolean("enable_ad", enabled);
            } catch (JSONException e) {
                Logger.error("UMADSettingsManager", e.getLocalizedMessage(), e);
            }
        }
        return enabled;
    }

    /**
     * 判断广告是否开启
     */
    public static boolean isEnableAD() {
        // Debug builds add two gates that release builds skip: the stored forbid switch and the
        // test-account check.
        if (AppUtils.isDebug()) {
            if (isDebugForbidAD()) {
                Logger.d("ADManager", "isEnableAD() debug模式，关于我们里面设置了禁用广告，" +
                        "返回false，不能使用广告");
                return false;
            } else {
                return !GlobalSDK.isVip() && isEnableADConfig() && !AppUtils.isTestAccount();
            }
        } else {
            // In release builds a VIP user gets no ads, whatever the config says.
            if (GlobalSDK.isVip() || !isEnableADConfig()) {
                return false;
            }
            return true;
        }
    }

    /**
     * 判断启动页的广告是否开启
     */
    public static boolean isEnableADForSplash() {
        if (isEnableAD()) {
            UMADSettingsManager umadSettingsManager = UMADSettingsManager.getInstance();
            String config = umadSettingsManager.getConfig();
            Logger.d("UMADSettingsManager", "isEnableADForSplash() called; config : " + config);
            // A missing enable_ad_for_splash key falls back to adEnabled, not to enable_ad. With
            // config {"enable_ad":true} and adEnabled false, isEnableAD can pass while this check
            // still returns false.
            boolean enabled = umadSettingsManager.adEnabled;
            if (!TextUtils.isEmpty(config)) {
                try {
                    enabled = new JSONObject(config).optBoolean("enable_ad_for_splash", enabled);
                } catch (JSONException e) {
                    Logger.error("UMADSettingsManager", e.getLocalizedMessage(), e);
                }
            }
            if (enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断工具页的广告是否开启
     */
    public static boolean isEnableADForTools() {
        if (isEnableAD()) {
            UMADSettingsManager umadSettingsManager = UMADSettingsManager.getInstance();
            String config = umadSettingsManager.getConfig();
            Logger.d("UMADSettingsManager", "isEnableADForTools() called; config : " + config);
            // This uses the same fallback as the splash check, keyed by enable_ad_for_tools, and
            // the config is parsed again on each call.
            boolean enabled = umadSettingsManager.adEnabled;
            if (!TextUtils.isEmpty(config)) {
                try {
                    enabled = new JSONObject(config).optBoolean("enable_ad_for_tools", enabled);
                } catch (JSONException e) {
                    Logger.error("UMADSettingsManager", e.getLocalizedMessage(), e);
                }
            }
            if (enabled) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDebugForbidAD() {
        SharedPreferences sp = SharePrefHelper.getInstance().preferences;
        // Missing preferences and an unset key both count as not forbidden.
        return sp != null && sp.getBoolean("debug_forbid_ad", false);
    }

}
