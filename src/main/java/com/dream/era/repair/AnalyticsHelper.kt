/*
 * Holds the fields of one repair session in a process-wide singleton, copies them into a Bundle
 * and forwards named events to the host SDK. startRepair() begins a session: it clears every
 * field, stamps a session id and sends repair_start. Each buildReportBundle() copies the current
 * field values, so events built within one session share one repair_session_id.
 */
package com.dream.era.repair

import android.os.Bundle
import com.dream.era.common.utils.Logger
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.manager.DependManager

/**
 * 统计相关功能辅助类
 */
object AnalyticsHelper {

    const val EVENT_REPAIR_REMOVE = "repair_remove"

    /**
     * The actions that need VIP, reported as the VIP page's source.
     */
    object VipRequiredAction {
        const val FINISH_REPAIR_AGAIN = "finish_repair_again"
    }

    /**
     * Millisecond timestamp taken when startRepair() runs; it stays 0 until the first session.
     */
    private var sessionId: Long = 0L
    private var errFrom: String = "" // 哪里进入的
    var errName: String = ""
    var errSize: Long = 0L
    var errIsNotBroken = 0 // 是否不损坏 0：代表损坏 1：代表不损坏
    var okName: String = ""
    var okSize: Long = 0L
    var repairDurationMs: Long = 0L
    var repairAgainCount: Int = 0
    var userConfirmResult: Int = -1 // 0 代表取消，1 代表查看        -1 代表不存在
    private var vipBuyFrom: String = ""

    @JvmStatic
    fun buildReportBundle(): Bundle {
        // vip_buy_price is always 0.0, and vip_buy_from is always empty because only startRepair()
        // writes that private field.
        return Bundle().apply {
            putInt("is_vip", if (GlobalSDK.isVip())
                1 else 0)
            putLong("cur_time_ms", System.currentTimeMillis())
            putLong("repair_session_id", sessionId)
            putString("err_name", errName)
            putLong("err_size", errSize)
            putString("err_from", errFrom)
            putInt("err_is_not_broken",errIsNotBroken)
            putString("ok_name", okName)
            putLong("ok_size", okSize)
            putLong("repair_duration_ms", repairDurationMs)
            putInt("repair_again_count", repairAgainCount)
            putInt("user_confirm_result", userConfirmResult)
            putString("vip_buy_from", vipBuyFrom)
            putFloat("vip_buy_price", 0.0f)
        }
    }


    /**
     * 通用统计事件上报
     * @param eventName 事件名称
     * @param bundle 统计的信息数据
     */
    @JvmStatic
    fun reportEvent(eventName: String, bundle: Bundle?) {
        Logger.d("AnalyticsHelper", "eventName: $eventName, bundle: $bundle")
        val iGlobalSDKApi = DependManager.getInstance()
        // Without a registered SDK instance, the event is only logged and dropped.
        if (iGlobalSDKApi != null) {
            iGlobalSDKApi.onEvent(eventName, bundle)
        }
    }

    /**
     * 初始化event相关数据，准备开始新一轮的修复
     * @param from 修复的入口来源
     */
    fun startRepair(from: String) {
        // Every field is reset before the new id and source are set, so values from a previous
        // session never reach repair_start. Example: startRepair("home") at time T reports
        // repair_session_id=T, err_from="home", repair_again_count=0 and user_confirm_result=-1.
        sessionId = 0L
        errFrom = ""
        errName = ""
        errSize = 0L
        errIsNotBroken = 0
        okName = ""
        okSize = 0L
        repairDurationMs = 0L
        repairAgainCount = 0
        userConfirmResult = -1
        vipBuyFrom = ""
        sessionId = System.currentTimeMillis()
        errFrom = from
        reportEvent("repair_start", buildReportBundle())
    }
}
