/*
 * Background and main-thread work for the finish page, chosen by action code. Code 0 saves
 * outputPath to the gallery on the calling thread, posts the result to the main looper and logs a
 * button event with the result. Codes 1 and 2 call initRealName, then post codes 4 and 3 through
 * mainHandler. Code 3 opens the player and any other code shares the file.
 */
package com.dream.era.repair.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.dream.era.global.api.GlobalSDK
import com.dream.era.repair.utils.AppLogUtils
import com.dream.era.repair.utils.FileSaveHelper
import com.dream.era.repair.utils.SystemShareUtils
import com.dream.era.repair.utils.XBEventUtils

class FinishTaskRunnable(
    private val activity: FinishActivity,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                activity.initRealName()
                val ok = FileSaveHelper.saveToGallery(activity, activity.outputPath)
                // SaveResultRunnable updates the UI, so it is posted to the main looper rather
                // than run here.
                Handler(Looper.getMainLooper()).post(SaveResultRunnable(activity, ok))

                val args = HashMap<String, Any?>()
                args["xb_name"] = "iv_save"
                args["xb_from"] = "FinishActivity"
                // The event records 1 for a successful save and 0 for a failure; is_vip is sent as
                // the string "1" or "0".
                args["xb_result"] = if (ok) 1 else 0
                args["is_vip"] = if (GlobalSDK.isVip()) "1" else "0"
                AppLogUtils.logEvent("button_click_action", args)
                XBEventUtils.reportEvent("button_click_action", args)
            }

            1 -> {
                activity.initRealName()
                activity.mainHandler.post(
                    FinishTaskRunnable(activity, 4)
                )
            }

            2 -> {
                activity.initRealName()
                activity.mainHandler.post(
                    FinishTaskRunnable(activity, 3)
                )
            }

            3 -> {
                XBSurfaceActivity.filePath = activity.outputPath
                activity.startActivity(
                    Intent(activity, XBSurfaceActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
            }

            else -> {
                SystemShareUtils.shareFile(activity, activity.outputPath)
            }
        }
    }
}
