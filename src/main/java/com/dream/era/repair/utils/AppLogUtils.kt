/*
 * Sends a named analytics event with its parameters through the DependManager instance, using the
 * application context.
 */
package com.dream.era.repair.utils

import android.text.TextUtils
import com.dream.era.global.api.manager.DependManager
import com.dream.era.repair.app.XBApplication
import java.util.HashMap

object AppLogUtils {
    @JvmStatic
    fun logEvent(key: String?, params: HashMap<String, *>?) {
        // Null or empty keys are dropped; null params become an empty map, and nothing is sent if
        // no instance exists.
        if (TextUtils.isEmpty(key)) {
            return
        }
        val appContext = XBApplication.instance.applicationContext
        val api = DependManager.getInstance()
        api?.onEventObject(appContext, key!!, params ?: HashMap<String, Any?>())
    }
}
