/*
 * Holds the ad SDK's channel name; Builder exposes one config instance to fill in.
 */
package com.dream.era.ad.api.config;

public class DreamAdConfig {

    public String channelName;

    public static class Builder {
        public final DreamAdConfig config = new DreamAdConfig();
    }
}
