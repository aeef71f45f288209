package com.dream.era.repair.utils;

import com.dream.era.global.api.GlobalSDK;

import java.util.HashMap;

/**
 * The store that the rating prompt sends the user to, and the report of that jump.
 */
public class AppMarketUtils {
    // Package of the channel's store picked by the last rating click; "" for none.
    public static String marketPackage = "";

    /**
     * target is the store package, "system" for the system store, or "feedback".
     */
    public static void reportJump(String target) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("xb_type", target);
        map.put("xb_market", marketPackage);
        map.put("is_vip", GlobalSDK.isVip() ? "1" : "0");
        String eventName = "xb_market_jump";
        AppLogUtils.logEvent(eventName, map);
        XBEventUtils.reportEvent(eventName, map);
    }
}
