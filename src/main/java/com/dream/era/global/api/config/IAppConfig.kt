/*
 * Hooks the host app supplies to the SDK: setting up and refreshing config, the privacy policy,
 * feature flags by tag, app name and icon, web URLs, opening VIP, pay results, the clipboard, web
 * views and event logging. GlobalCnConfigManager reaches these through the stored GlobalConfig.
 */
package com.dream.era.global.api.config

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.dream.era.global.api.model.WebViewType
import com.dream.era.global.cn.ui.VIPPayResultActivity

interface IAppConfig {
    fun initConfig()

    fun refreshConfig()

    fun showPrivacyPolicy()

    fun isEnabled(tag: String): Boolean

    fun getAppName(): String

    fun getIcon(): Drawable?

    fun getUrl(type: WebViewType):String?

    fun openVip(context: Context)

    fun onPayResult(vipPayResultActivity: VIPPayResultActivity)

    /**
     * The back and submit variants both call onPayResult by default, so an app only overrides them
     * if it needs to tell the two apart.
     */
    fun onPayResultBack(vipPayResultActivity: VIPPayResultActivity) = onPayResult(vipPayResultActivity)

    fun onPayResultSubmit(vipPayResultActivity: VIPPayResultActivity) = onPayResult(vipPayResultActivity)

    fun copyToClipboard(text: String?)

    fun openWebView(activity: Activity, url: String?, title: String)

    fun logEvent(event: String?, extra: HashMap<String, Any>?)

}
