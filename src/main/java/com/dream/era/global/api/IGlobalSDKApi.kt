/*
 * Sets out what the global SDK offers the app: one-time setup, device id, analytics events, login
 * and VIP state, remote config values, the VIP page, a debug flag that forces VIP, and the account
 * card. DependManager loads one implementation by reflection and casts it to this interface.
 * GlobalSDKImpl guards preInit and init so each one runs only once.
 */
package com.dream.era.global.api

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.dream.era.global.api.api.IAccountCardApi
import com.dream.era.global.api.config.GlobalConfig

interface IGlobalSDKApi {

    public fun init(context: Application, globalConfig: GlobalConfig)

    fun preInit(context: Application, umengKey:String)

    fun getDeviceId(context: Context):String?

    fun onEvent(eventName:String, bundle: Bundle?)

    fun onKillProcess(context: Context)

    fun isLogin():Boolean

    fun isVip():Boolean

    fun getConfigValue(key: String): String?

    fun onEventObject(context: Context, eventName:String, params: Map<String, Any?>)

    fun openVipPage(context: Context,  enterFrom:String) //enterFrom 从哪进入，来源

    public fun setForceVipByDebug(forceVip:Boolean)

    public fun isVipByDebug():Boolean

    public fun getAccountCard():IAccountCardApi
}
