package com.dream.era.repair;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The params of the analytics events of one name, oldest first, read from the lines that the
 * MobclickAgent stand-in logs ("onEventObject <name> <params as JSON>").
 */
public final class SentEvents {
    public static List<JSONObject> named(String name) {
        String prefix = "onEventObject " + name + " ";
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith(prefix)) {
                try {
                    events.add(new JSONObject(item.msg.substring(prefix.length())));
                } catch (JSONException e) {
                    throw new AssertionError(item.msg, e);
                }
            }
        }
        return events;
    }
}
