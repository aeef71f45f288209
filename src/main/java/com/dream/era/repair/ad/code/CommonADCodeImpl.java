/*
 * Supplies fixed channel name and app ID strings, the release choice outside the update_huawei
 * channel.
 */
package com.dream.era.repair.ad.code;

/**
 * <pre>
 *     通用广告id
 * </pre>
 */
public class CommonADCodeImpl implements ADCodeApi {

    @Override
    public final String getChannelName() {
        return "ComOnline";
    }

    @Override
    public final String getAppId() {
        return "COMMON_AD_APP_ID";
    }

}
