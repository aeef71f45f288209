/*
 * Assembles a multi-line text that describes the app build, account state, ad switches, screen,
 * device model, system version, language and OAID, with one labelled entry per line. The property
 * is recomputed on every read, and only the device id carries over between reads, through the
 * deviceId field. It uses two different DependManager classes: one supplies login state and the
 * device id, the other supplies the OAID.
 */
package com.dream.era.repair.utils

import android.os.Build
import android.text.TextUtils
import com.dream.era.common.utils.AppUtils
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.manager.DependManager
import com.dream.era.repair.ad.ADCodeUtils
import com.dream.era.repair.ad.ADManager
import com.dream.era.repair.app.XBApplication
import java.util.Locale

internal object XBUtils {
    /**
     * Holds the device id after a lookup. While it is null or empty, the getter asks DependManager
     * again and stores whatever comes back, even an empty string, so an empty result is retried on
     * the next read.
     */
    var deviceId: String? = null

    /**
     * Each read queries every source anew, calling getScreenSize once per screen value, and
     * isDebug is always written as false.
     */
    val buildDeviceInfo: String
        get() {
            // Missing managers print false or empty text. Screen values are used only when
            // getScreenSize returns three elements, otherwise 0, so 1080, 2340, 3 prints
            // "screenSize: 1080x2340 density: 3". The tools flag shares the splash line after a
            // comma and tab.
            val sb = StringBuilder()
                .append("versionCode: ").append(AppUtils.getVersionCode())
                .append("\nversionName: ").append(AppUtils.getVersionName())
                .append("\nchannel: ").append(AppUtils.getChannel())
                .append("\nisDebug: ").append(false)
                .append("\nisLogin: ").append(DependManager.getInstance()?.isLogin() ?: false)
                .append("\nisVip: ").append(GlobalSDK.isVip())
                .append("\ndeviceId: ").append(if (!TextUtils.isEmpty(deviceId)) deviceId else (DependManager.getInstance()?.getDeviceId(XBApplication.instance) ?: "").also { id -> deviceId = id })
                .append("\nadType: ").append(ADCodeUtils.getADCodeImpl().getChannelName())
                .append("\nenableAllAD: ").append(ADManager.isEnableAD())
                .append("\nenableSplashAD: ").append(ADManager.isEnableADForSplash())
                .append(",\tenableToolsAD: ").append(ADManager.isEnableADForTools())
                .append("\nscreenSize: ").append(ScrUtils.getScreenSize()?.takeIf { it.size == 3 }?.get(0) ?: 0)
                .append("x").append(ScrUtils.getScreenSize()?.takeIf { it.size == 3 }?.get(1) ?: 0)
                .append(" density: ").append(ScrUtils.getScreenSize()?.takeIf { it.size == 3 }?.get(2) ?: 0)
                .append("\nbrandModel: ").append(Build.BRAND).append(", ").append(Build.MODEL)
                .append("\nsystemVersionName: ").append(Build.VERSION.RELEASE).append(", systemVersionCode: ").append(Build.VERSION.SDK_INT)
                .append("\nsystemLanguage: ").append(Locale.getDefault().language)
                .append("\noaid: ").append(com.dream.era.ad.api.manager.DependManager.getInstance()?.getOaid() ?: "")
            // The text has no trailing newline, so the oaid entry ends it.
            return sb.toString()
        }
}
