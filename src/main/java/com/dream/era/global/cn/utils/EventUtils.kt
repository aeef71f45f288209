/*
 * Builds flat string-keyed parameter maps for three VIP-related events and hands each to
 * GlobalCnConfigManager.logEvent. Every event shares a tail of fields: the VIP state from
 * SettingsManager and three values from the app config. These are read when the method runs, so
 * they reflect the state at reporting time, not when the screen opened.
 */
package com.dream.era.global.cn.utils

import com.dream.era.global.cn.GlobalCnConfigManager
import com.dream.era.global.cn.network.SettingsManager

object EventUtils {

    /**
     * 内购上报
     * @param vipPrice 购买的vip价格
     * @param vipName 购买的vip名称
     * @param enterFrom 进入的来源
     */
    @JvmStatic
    fun reportVipPayEvent(vipPrice: Int, vipName: String?, enterFrom: String?) {
        // Null names and sources become empty strings so every key is always present. When
        // getAppConfig() returns null, record_count_days and record_all_count hold the text "null"
        // and is_force_vip is "0".
        val params = HashMap<String, Any>()
        params["vip_name"] = vipName ?: ""
        params["vip_price"] = vipPrice
        params["enter_From"] = enterFrom ?: ""
        params["is_vip"] = if (SettingsManager.getInstance().isVip()) "1" else "0"
        params["record_count_days"] = GlobalCnConfigManager.getAppConfig()?.showPrivacyPolicy().toString()
        params["record_all_count"] = GlobalCnConfigManager.getAppConfig()?.initConfig().toString()
        // The result is cast to Any? so it can be compared with true; only an exact true yields
        // "1", while false or a missing config yields "0".
        params["is_force_vip"] = if (GlobalCnConfigManager.getAppConfig()?.refreshConfig() as Any? == true) "1" else "0"
        GlobalCnConfigManager.logEvent("pay_vip_event", params)
    }

    /**
     * vip活动用户点击上报
     * @param enterFrom 是第几次引导
     * @param vipName 当前活动的vip名称
     * @param isLogin 是否已经登录了
     * @param isWxInstall 是否安装了微信
     */
    @JvmStatic
    fun reportVipActivityClick(enterFrom: String?, vipName: String?, isLogin: Boolean, isWxInstall: Boolean) {
        val params = HashMap<String, Any>()
        params["enter_From"] = enterFrom ?: ""
        params["vip_name"] = vipName ?: ""
        // Booleans are sent as "1"/"0" strings, the same form as is_vip, rather than as Boolean
        // values.
        params["is_login"] = if (isLogin) "1" else "0"
        params["install_weixin"] = if (isWxInstall) "1" else "0"
        params["is_vip"] = if (SettingsManager.getInstance().isVip()) "1" else "0"
        params["record_count_days"] = GlobalCnConfigManager.getAppConfig()?.showPrivacyPolicy().toString()
        params["record_all_count"] = GlobalCnConfigManager.getAppConfig()?.initConfig().toString()
        params["is_force_vip"] = if (GlobalCnConfigManager.getAppConfig()?.refreshConfig() as Any? == true) "1" else "0"
        GlobalCnConfigManager.logEvent("vip_activity_click_event", params)
    }

    /**
     * vip活动用户被展示了
     * @param enterFrom 是第几次引导
     */
    @JvmStatic
    fun reportVipActivityShow(enterFrom: String?) {
        // The show event carries only the source plus the shared VIP and config fields, with no
        // vip_name or login state.
        val params = HashMap<String, Any>()
        params["enter_From"] = enterFrom ?: ""
        params["is_vip"] = if (SettingsManager.getInstance().isVip()) "1" else "0"
        params["record_count_days"] = GlobalCnConfigManager.getAppConfig()?.showPrivacyPolicy().toString()
        params["record_all_count"] = GlobalCnConfigManager.getAppConfig()?.initConfig().toString()
        params["is_force_vip"] = if (GlobalCnConfigManager.getAppConfig()?.refreshConfig() as Any? == true) "1" else "0"
        GlobalCnConfigManager.logEvent("vip_activity_show_event", params)
    }
}
