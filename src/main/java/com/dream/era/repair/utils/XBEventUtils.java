/*
 * Reports named analytics events. Each report method builds a string map of event fields, passes
 * it to AppLogUtils.logEvent, then to reportEvent, which writes the event name and the map as JSON
 * to the debug log. Called on the main thread, the JSON work moves to a ThreadPlus task; on any
 * other thread it runs inline.
 */
package com.dream.era.repair.utils;

import android.os.Looper;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.global.api.GlobalSDK;
import com.google.gson.Gson;

import java.util.HashMap;

public class XBEventUtils {
    /**
     * Both paths write the same log line; only the thread that does the Gson serialization
     * differs.
     */
    public static void reportEvent(String eventName, HashMap map) {
        // Serialize off the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadPlus.execute(new LogEventTask(eventName, map));
            return;
        }
        Logger.d("XBEventUtils", eventName + ": " + new Gson().toJson(map));
    }

    public static void reportPraiseDialog(String type, String btnName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("xb_type", type);
        map.put("xb_name", btnName);
        // is_vip is "1" or "0", taken from GlobalSDK.isVip() at the moment of the call.
        map.put("is_vip", GlobalSDK.isVip() ? "1" : "0");
        String eventName = "xb_praise_dialog";
        AppLogUtils.logEvent(eventName, map);
        reportEvent(eventName, map);
    }

    public static void reportPrivacyDialog(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("xb_type", type);
        String eventName = "privacy_dialog";
        AppLogUtils.logEvent(eventName, map);
        reportEvent(eventName, map);
    }

    public static void reportVideoPlay(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("xb_type", type);
        map.put("is_vip", GlobalSDK.isVip() ? "1" : "0");
        String eventName = "xb_video_play";
        AppLogUtils.logEvent(eventName, map);
        reportEvent(eventName, map);
    }

    static class LogEventTask implements Runnable {

        /**
         * Holds the caller's map itself, which is serialized only when run executes.
         */
        public final HashMap map;
        public final String eventName;

        public LogEventTask(String eventName, HashMap map) {
            this.map = map;
            this.eventName = eventName;
        }

        @Override
        public final void run() {
            String json = new Gson().toJson(this.map);
            Logger.d("XBEventUtils", this.eventName + ": " + json);
        }
    }
}
