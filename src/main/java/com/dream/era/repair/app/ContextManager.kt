/*
 * Performs one-time startup of the ad SDK and then the global SDK for the given Application. The
 * ad side gets its channel and debug flag through DependManager before its instance is
 * initialized. The global side gets a config carrying the Umeng key, the WeChat app id and a
 * GlobalAppConfig callback object, and is then initialized with the application.
 */
package com.dream.era.repair.app

import android.app.Application

import com.dream.era.ad.api.api.IDreamAdSDKApi
import com.dream.era.ad.api.config.DreamAdConfig
import com.dream.era.ad.api.manager.DependManager
import com.dream.era.common.utils.AppUtils
import com.dream.era.global.api.IGlobalSDKApi
import com.dream.era.global.api.config.GlobalConfig
import com.dream.era.global.api.manager.DependManager as GlobalDependManager
import com.dream.era.repair.global.GlobalAppConfig

object ContextManager {
    @Volatile
    var initialized = false

    fun init(application: Application) {
        // Repeated calls return here; the flag is set before any SDK work, so it stays true even
        // if a later step throws.
        if (initialized) {
            return
        }
        initialized = true

        val adBuilder = DreamAdConfig.Builder()
        AppUtils.getAppName()
        val adConfig = adBuilder.config
        adConfig.channelName = AppUtils.getChannel()
        DependManager.isDebug = AppUtils.isDebug()
        // The channel is read back from the config just filled in, so DependManager and the config
        // hold the same value.
        DependManager.channelName = adConfig.channelName

        // A null instance from either DependManager skips that SDK's init without any error.
        val adApi: IDreamAdSDKApi? = DependManager.getInstance()
        adApi?.init()

        val globalBuilder = GlobalConfig.Builder()
        AppUtils.getAppName()
        AppUtils.getChannel()
        AppUtils.isDebug()
        val globalConfig = globalBuilder.config
        globalConfig.umengAppKey = XBApplication.UMENG_APP_KEY
        globalConfig.weiXinAppkey = "YOUR_WX_APP_ID"
        // The global SDK calls back into the app through this object for URLs, navigation,
        // switches and logging.
        globalConfig.appConfig = GlobalAppConfig()
        val globalApi: IGlobalSDKApi? = GlobalDependManager.getInstance()
        globalApi?.init(application, globalConfig)
    }

}
