// Stand-in for the Umeng remote-config SDK's UMRemoteConfig (com.umeng.umsdk:cconfig), which is
// not served. There is no config server here: values come from the defaults XML (a map of
// <entry><key/><value/></entry>), read with the context kept by UMConfigure.
package com.umeng.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {

    private static final String TAG = "UMRemoteConfig";
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private int defaultsResId;
    private Map<String, String> defaults;

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(RemoteConfigSettings configSettings) {
    }

    /**
     * Read on first use, so it may be set before UMConfigure has a context.
     */
    public synchronized void setDefaults(int xmlResId) {
        defaultsResId = xmlResId;
        defaults = null;
    }

    /**
     * Nothing is fetched without a config server, so the defaults stay the active values.
     */
    public void activeFetchConfig() {
        Log.d(TAG, "activeFetchConfig: no config server, defaults stay active");
    }

    public synchronized String getConfigValue(String key) {
        if (defaults == null) {
            Context context = UMConfigure.getContext();
            if (context == null || defaultsResId == 0) {
                return null;
            }
            defaults = readDefaults(context, defaultsResId);
        }
        return defaults.get(key);
    }

    private static Map<String, String> readDefaults(Context context, int resId) {
        Map<String, String> map = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        map.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reading the defaults failed", e);
        }
        return map;
    }
}
