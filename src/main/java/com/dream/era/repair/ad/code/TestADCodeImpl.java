/*
 * Supplies fixed test channel name and app ID strings, the default choice in debug builds.
 */
package com.dream.era.repair.ad.code;

/**
 * <pre>
 *     通用测试广告id
 * </pre>
 */
public class TestADCodeImpl implements ADCodeApi {

    @Override
    public final String getChannelName() {
        return "ComTest";
    }

    @Override
    public final String getAppId() {
        return "TEST_AD_APP_ID";
    }

}
