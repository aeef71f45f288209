package com.dream.era.repair.ad.code;

/**
 * <pre>
 *     提供adCodeId
 * </pre>
 */
public interface ADCodeApi {
    /**
     * 渠道名
     */
    String getChannelName();
    /**
     * 完整广告id
     */
    String getAppId();
}
