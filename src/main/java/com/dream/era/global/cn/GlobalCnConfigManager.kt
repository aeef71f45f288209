/*
 * Holds the application and GlobalConfig that GlobalSDKImpl.init stores, and passes URL lookups,
 * event logging and web-view opening to the config's IAppConfig. Before init, or when there is no
 * app config, these calls do nothing, getAppConfig returns null and getWebViewUrl returns an empty
 * string.
 */
package com.dream.era.global.cn

import android.app.Activity
import android.app.Application
import com.dream.era.global.api.config.GlobalConfig
import com.dream.era.global.api.config.IAppConfig
import com.dream.era.global.api.model.WebViewType

object GlobalCnConfigManager {
    @JvmField
    var globalConfig:GlobalConfig?=null
    internal var initialized = false
    @JvmField
    var application:Application? = null

    @JvmStatic
    fun getWebViewUrl(type: WebViewType): String {
        globalConfig?.appConfig?.let {
            // A null URL from the app config also comes back as an empty string.
            return it.getUrl(type) ?:""
        }
        return ""
    }

    @JvmStatic
    fun logEvent(event: String?, extra: HashMap<String, Any>?) {
        globalConfig?.appConfig?.logEvent(event, extra)
    }

     @JvmStatic
     fun getAppConfig(): IAppConfig? {
          return globalConfig?.appConfig
     }

    @JvmStatic
    fun openWebView(activity: Activity, url: String?, title: String) {
        globalConfig?.appConfig?.let {
            it.openWebView(activity, url, title)
        }

    }
}
