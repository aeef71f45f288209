/*
 * Click handler for the finish page, with one action code per button. Code 0 previews, 1 restarts
 * the repair and 2 saves, waiting for storage permission when needed. Code 3 plays and 4 shares;
 * both use outputPath directly when it is set and otherwise hand off to FinishTaskRunnable. Any
 * other code exits the app. Save, play and share first pass requireVipAccess and stop silently
 * when it returns false.
 */
package com.dream.era.repair.ui.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.UIUtils
import com.dream.era.repair.AnalyticsHelper
import com.dream.era.repair.R
import com.dream.era.repair.permission.PermissionHelper
import com.dream.era.repair.utils.ScrUtils
import com.dream.era.repair.utils.SystemShareUtils

class FinishClickListener(
    private val activity: FinishActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // An empty outputPath falls back to FinishActivity.tempPath, and the !! throws if
                // that is null too.
                val previewUri = Uri.parse(
                    if (!TextUtils.isEmpty(activity.outputPath)) {
                        activity.outputPath
                    } else {
                        FinishActivity.tempPath
                    }!!)
                AnalyticsHelper.reportEvent("repair_finish_preview", AnalyticsHelper.buildReportBundle())
                // The preview page reads its Uri from the static VideoPreViewActivity.videoUri,
                // which apply sets before the intent is launched.
                activity.previewLauncher.launch(
                    Intent(activity, VideoPreViewActivity::class.java).apply {
                        VideoPreViewActivity.videoUri = previewUri
                    }
                )
            }

            1 -> {
                activity.restartRepair()
            }

            2 -> {
                // Returning here skips the permission check and the save entirely.
                if (!activity.requireVipAccess("save")) {
                    return
                }
                if (PermissionHelper.isStoragePermissionGranted(activity)) {
                    activity.saveVideo()
                } else {
                    // Without storage permission, the save is left to SaveVideoPermissionCallback
                    // once the request completes.
                    PermissionHelper.requestStoragePermission(
                        activity,
                        SaveVideoPermissionCallback(activity)
                    )
                }
            }

            3 -> {
                if (!activity.requireVipAccess("play")) {
                    return
                }
                AnalyticsHelper.reportEvent("repair_finish_play", AnalyticsHelper.buildReportBundle())
                if (!TextUtils.isEmpty(activity.outputPath)) {
                    XBSurfaceActivity.filePath = activity.outputPath
                    activity.startActivity(
                        Intent(activity, XBSurfaceActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    )
                } else {
                    // With no output yet, action 2 runs on a worker thread, calls initRealName,
                    // then posts action 3 to the main handler to open the player.
                    ThreadPlus.execute(
                        FinishTaskRunnable(
                            activity,
                            2
                        )
                    )
                }
            }

            4 -> {
                if (!activity.requireVipAccess("share")) {
                    return
                }
                AnalyticsHelper.reportEvent("repair_finish_share", AnalyticsHelper.buildReportBundle())
                if (!TextUtils.isEmpty(activity.outputPath)) {
                    SystemShareUtils.shareFile(activity, activity.outputPath)
                } else {
                    // Same hand-off as play: action 1 on a worker thread posts action 4, which
                    // falls to the share branch of FinishTaskRunnable.
                    ThreadPlus.execute(
                        FinishTaskRunnable(
                            activity,
                            1
                        )
                    )
                }
            }

            else -> {
                UIUtils.getString(R.string.leave_app)
                ScrUtils.exitApp(activity)
            }
        }
    }
}
