/*
 * Click handler for the ready page. Codes 0 and any unlisted code open the picker. Code 1 starts a
 * repair after three checks: a picked path must exist, it must differ from the restored saved
 * path, and free space must cover both files. When all checks pass, it fills RepairingActivity's
 * static fields and opens it. Otherwise it shows a toast, the repair-failed guide dialog, or an
 * insufficient-storage dialog.
 */
package com.dream.era.repair.ui.activity

import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.AnalyticsHelper
import com.dream.era.repair.R
import com.dream.era.repair.ui.dialog.RepairFailedGuideDialog
import com.dream.era.repair.utils.ScrUtils
import java.io.File

class ReadyClickListener(
    private val activity: ReadyActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                activity.openPicker()
            }

            1 -> {
                // An empty or null selection stops here, which also keeps the checkNotNull below
                // from throwing.
                if (TextUtils.isEmpty(activity.selectedPath)) {
                    XBToast.makeText(
                        activity,
                        Toast.LENGTH_SHORT,
                        UIUtils.getString(R.string.no_broken_video_found)
                    ).show()
                    return
                }
                // When a restored last path is picked again, the user gets the failure guide
                // instead of a repeat repair.
                if (ReadyActivity.restoreLastPath && activity.savedPath == activity.selectedPath) {
                    RepairFailedGuideDialog(activity, RepairFailedCallback(activity)).show()
                    return
                }

                val dir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                // If the app's movies directory is unavailable, free stays 0 and the storage check
                // below always fails.
                var free = 0L
                if (dir != null) {
                    val stat = StatFs(dir.path)
                    // Free bytes are block size times available blocks, for example 4096 ×
                    // 1,000,000 = 4,096,000,000.
                    free = stat.blockSizeLong * stat.availableBlocksLong
                }
                // Each side needs its own size plus 300 MB of working space
                val sourceSize = File(ReadyActivity.title).length() + 300 * 1024 * 1024L
                val importedSize = IOUtils.getFileSize(activity.selectedPath) + 300 * 1024 * 1024L
                AnalyticsHelper.okName =
                    IOUtils.getFileName(activity.selectedPath, true)
                AnalyticsHelper.okSize =
                    IOUtils.getFileSize(checkNotNull(activity.selectedPath))

                // The larger requirement appears only in the warning message as the space needed.
                val maxSize = if (sourceSize < importedSize) importedSize else sourceSize
                // Free space must strictly exceed each requirement on its own, not their sum.
                if (free > sourceSize && free > importedSize) {
                    AnalyticsHelper.reportEvent("repair_fix_now", AnalyticsHelper.buildReportBundle())
                    val source = ReadyActivity.title
                    val imported = activity.selectedPath
                    val importedUri = activity.selectedUri
                    activity.startActivity(
                        Intent(activity, RepairingActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            RepairingActivity.sourcePath = source
                            // A picked content Uri is no file yet: the repair page imports it
                            // from sourceUri first.
                            RepairingActivity.importedPath = if (importedUri != null) null else imported
                            RepairingActivity.sourceUri = importedUri
                        }
                    )
                    // The ready page closes so that back from the repair page does not return to
                    // it.
                    activity.finish()
                } else {
                    val confirmDialog = ConfirmDialog(
                        activity,
                        UIUtils.getString(R.string.insufficient_storage_space),
                        String.format(
                            UIUtils.getString(R.string.not_enough),
                            ScrUtils.formatSize(free),
                            ScrUtils.formatSize(maxSize)
                        ),
                        StorageWarningCallback()
                    )
                    confirmDialog.show()
                    // The storage-error event is reported after the dialog is shown; the repair
                    // page is not opened.
                    AnalyticsHelper.reportEvent("repair_fix_now_storage_err", AnalyticsHelper.buildReportBundle())
                }
            }

            else -> {
                activity.openPicker()
            }
        }
    }
}
