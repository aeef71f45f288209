/*
 * Routes away from the preparing page using a result code held in a shared IntRef. It reads the
 * code when run, not when posted, so the poster may set it afterwards. Code -1 goes to the error
 * page, 1 to the ready page with okPathName, and 0 to the not-broken page. Each of these passes
 * PreparingActivity.pendingPath and reports an event.
 */
package com.dream.era.repair.ui.activity

import android.content.Intent
import com.dream.era.repair.AnalyticsHelper
import kotlin.jvm.internal.Ref

class PreparingRouteRunnable(
    private val state: Ref.IntRef,
    private val activity: PreparingActivity,
    private val okPathName: Ref.ObjectRef<String>
) : Runnable {

    override fun run() {
        when (state.element) {
            -1 -> {
                AnalyticsHelper.reportEvent("repair_select_error", AnalyticsHelper.buildReportBundle())
                activity.startActivity(
                    Intent(activity, ErrorActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // Target pages read the path from a static field, which is set before
                        // startActivity runs.
                        ErrorActivity.errorMessage = PreparingActivity.pendingPath
                    }
                )
            }

            1 -> {
                AnalyticsHelper.reportEvent("repair_ready", AnalyticsHelper.buildReportBundle())
                activity.startActivity(
                    ReadyActivity.newIntent(activity, PreparingActivity.pendingPath, okPathName.element)
                )
            }

            0 -> {
                AnalyticsHelper.errIsNotBroken = 1
                AnalyticsHelper.reportEvent("repair_not_broken", AnalyticsHelper.buildReportBundle())
                activity.startActivity(
                    Intent(activity, FileNotBrokenActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        FileNotBrokenActivity.errorMessage = PreparingActivity.pendingPath
                    }
                )
            }
        }
        // Runs for every code, so an unmatched value closes the page without opening another.
        activity.finish()
    }
}
