// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.umsdk:common), which is not
// served. Events are written to the device log (their params as JSON) instead of being uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, ?> params) {
        Log.i(TAG, "onEventObject " + eventId + " " + (params == null ? "{}" : new JSONObject(params)));
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }
}
