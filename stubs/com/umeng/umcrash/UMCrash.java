// Stand-in for the Umeng crash SDK's UMCrash (com.umeng.umsdk:umcrash), which is not served.
// A custom log is written to the device log instead of being uploaded.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {

    public static void generateCustomLog(String message, String type) {
        Log.e("UMCrash", "custom log [" + type + "]: " + message);
    }
}
