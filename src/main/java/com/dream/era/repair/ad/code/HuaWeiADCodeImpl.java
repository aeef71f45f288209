/*
 * Supplies fixed channel name and app ID strings, chosen by ADCodeUtils for update_huawei release
 * builds.
 */
package com.dream.era.repair.ad.code;

/**
 * <pre>
 *     华为广告id
 * </pre>
 */
public class HuaWeiADCodeImpl implements ADCodeApi {

    @Override
    public final String getChannelName() {
        return "HWOnline";
    }

    @Override
    public final String getAppId() {
        return "HUAWEI_AD_APP_ID";
    }

}
