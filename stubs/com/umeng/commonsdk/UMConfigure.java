// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.umsdk:common), which is not served.
// It keeps the application context so the other stand-ins can use it.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * preInit always stores a context, while init stores one only when none is set yet; setLogEnabled
 * gates only preInit's message, and init logs in every case.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    static volatile Context context;
    static volatile boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    public static void preInit(Context ctx, String key, String channelName) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        log("preInit appKey=" + key + " channel=" + channelName);
    }

    public static void init(Context ctx, String key, String channelName, int deviceType, String pushSecret) {
        if (context == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        Log.i(TAG, "init appKey=" + key + " channel=" + channelName + " deviceType=" + deviceType);
    }

    public static Context getContext() {
        return context;
    }
}
