/*
 * Main-thread handler for a finished gallery save, posted by FinishTaskRunnable with the save
 * result. It reports the event, clears isSaving and dismisses the progress dialog. Then it shows a
 * success or failure toast. On success it also shows the public save path, relative to the
 * external storage root, in the title.
 */
package com.dream.era.repair.ui.activity

import android.os.Environment
import android.widget.Toast
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.AnalyticsHelper
import com.dream.era.repair.R
import com.dream.era.repair.utils.StorageCompat

class SaveResultRunnable(
    private val activity: FinishActivity,
    private val saved: Boolean
) : Runnable {

    override fun run() {
        AnalyticsHelper.reportEvent("repair_finish_save", AnalyticsHelper.buildReportBundle())

        // isSaving is cleared whether or not the save worked.
        activity.isSaving = false
        FinishActivity.dismissDialogSafely(activity, activity.progressDialog)

        if (saved) {
            XBToast.makeText(activity, Toast.LENGTH_LONG, UIUtils.getString(R.string.save_success)).show()
            Logger.debug("FinishActivity", "视频已保存到相册！")

            try {
                // Removing the external storage root turns an absolute path into one relative to
                // that root.
                val publicPath = StorageCompat.getPublicPath(activity)?.replace(
                    Environment.getExternalStorageDirectory().absolutePath,
                    ""
                )
                activity.titleView?.text = "Saved to $publicPath"
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            XBToast.makeText(activity, Toast.LENGTH_LONG, UIUtils.getString(R.string.save_failed)).show()
            Logger.debug("FinishActivity", "保存失败！")
        }
    }
}
