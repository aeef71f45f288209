// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.umsdk:common), which is not
// served. Events are written to the device log and kept in memory (sentEvents) instead of being
// uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO,
        MANUAL,
        LEGACY_AUTO,
        LEGACY_MANUAL
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> sentEvents = Collections.synchronizedList(new ArrayList<Event>());

    private static volatile PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEventObject(Context context, String eventId, Map<String, ?> params) {
        Map<String, Object> copy = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        sentEvents.add(new Event(eventId, copy));
        Log.i(TAG, "onEventObject " + eventId + " " + copy);
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess, " + sentEvents.size() + " events sent in this process");
    }
}
