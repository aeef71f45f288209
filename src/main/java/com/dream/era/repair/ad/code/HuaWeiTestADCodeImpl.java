/*
 * Supplies fixed test channel name and app ID strings, which debug builds pick with type 3.
 */
package com.dream.era.repair.ad.code;

/**
 * <pre>
 *     华为测试广告id
 * </pre>
 */
public class HuaWeiTestADCodeImpl implements ADCodeApi {

    @Override
    public final String getChannelName() {
        return "HWTest";
    }

    @Override
    public final String getAppId() {
        return "HUAWEI_TEST_AD_APP_ID";
    }

}
