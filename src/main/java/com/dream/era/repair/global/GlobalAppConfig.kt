/*
 * Supplies the global SDK with app-specific behavior through its IAppConfig callbacks. Web page
 * URLs come from string resources chosen by WebViewType, and navigation requests open this app's
 * web view, VIP and about-us screens. Switch checks, clipboard copies and event logging are passed
 * on to the app's utility objects. Showing the privacy policy and config init or refresh do
 * nothing here.
 */
package com.dream.era.repair.global

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import com.dream.era.common.manager.CommonManager
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.config.IAppConfig
import com.dream.era.global.api.model.WebViewType
import com.dream.era.global.cn.ui.VIPPayResultActivity
import com.dream.era.repair.R
import com.dream.era.repair.ad.ADCodeUtils
import com.dream.era.repair.app.XBApplication
import com.dream.era.repair.ui.activity.AboutUsActivity2
import com.dream.era.repair.utils.AppLogUtils
import com.dream.era.repair.utils.ScrUtils
import com.dream.era.repair.utils.SystemShareUtils
import com.dream.era.repair.webview.WebViewActivity

import java.util.HashMap

class GlobalAppConfig: IAppConfig {

    /**
     * Five WebViewType values map to their URL string resources; any other type falls through to
     * the empty string below, so null is never returned despite the nullable type.
     */
    override fun getUrl(type: WebViewType): String? {
        when (type) {
            WebViewType.TYPE_FEEDBACK ->
                return UIUtils.getString(R.string.url_feedback)
            WebViewType.TYPE_CALL ->
                return UIUtils.getString(R.string.url_call)
            WebViewType.TYPE_COMMON_ISSUE ->
                return UIUtils.getString(R.string.url_common_issue)
            WebViewType.TYPE_PRIVACY_POLICY ->
                return UIUtils.getString(R.string.url_privacy_policy)
            WebViewType.TYPE_SERVICE_AGREEMENT ->
                return UIUtils.getString(R.string.url_service_agreement)
            else -> {}
        }
        return ""
    }

    override fun showPrivacyPolicy() {

    }

    override fun onPayResult(activity: VIPPayResultActivity) {
        // A payment result opens the about-us screen, started from the result activity.
        AboutUsActivity2.openAboutUs(activity ?: XBApplication.instance)
    }

    override fun initConfig() {

    }

    override fun refreshConfig() {

    }

    override fun getAppName(): String {
        // The app name reported to the global SDK is the channel name from the ad code
        // implementation.
        return ADCodeUtils.getADCodeImpl().getChannelName()
    }

    override fun getIcon(): Drawable? {
        // Uses the application held by CommonManager, so no activity is needed to load the icon.
        return CommonManager.application.getDrawable(R.drawable.ic_feedback)
    }

    override fun openWebView(activity: Activity, url: String?, title: String) {
        // Starts the web view screen on top of the caller's activity; a null url is passed through
        // as is.
        activity.startActivity(WebViewActivity.buildIntent(activity, url, title))
    }

    override fun openVip(context: Context) {
        ScrUtils.openVip(context, null)
    }

    override fun isEnabled(switch: String): Boolean {
        // Whether a switch is on is decided entirely by SystemShareUtils.
        return SystemShareUtils.isSwitchOn(switch);
    }

    override fun copyToClipboard(text: String?) {
        SystemShareUtils.copyText(text)
    }

    override fun logEvent(event: String?, map: HashMap<String, Any>?) {
        AppLogUtils.logEvent(event, map)
    }
}
