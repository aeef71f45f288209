package com.dream.era.global.cn

import android.app.Activity
import android.app.Application
import com.dream.era.global.api.config.GlobalConfig
import com.dream.era.global.api.config.IAppConfig
import com.dream.era.global.api.model.WebViewType

/**
 * Holds the config set once by GlobalSDKImpl.init. Until then, accessors do nothing or return
 * empty values.
 */
object GlobalCnConfigManager {
    internal var config:GlobalConfig?=null
    internal var initialized = false
    internal var appContext:Application? = null

    fun getWebViewUrl(type: WebViewType): String {
        config?.appConfig?.let {
            // A null URL from the app config becomes an empty string.
            return it.getUrl(type) ?:""
        }
        return ""
    }

    fun logEvent(event: String?, extra: HashMap<String, Any?>?) {
        config?.appConfig?.logEvent(event, extra)
    }

     fun getAppConfig(): IAppConfig? {
          return config?.appConfig
     }

    fun openWebView(activity: Activity, url: String?, title: String) {
        config?.appConfig?.let {
            it.openWebView(activity, url, title)
        }

    }
}
