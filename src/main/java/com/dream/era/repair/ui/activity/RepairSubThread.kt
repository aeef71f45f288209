/*
 * The repair runs on this worker thread and only its frame count crosses back, through the
 * activity's main handler, where more than 0 frames counts as success. The activity's outputPath
 * is written before the repair and its repairing flag is cleared afterwards. The output path is
 * saved in shared preferences under infoKey.
 */
package com.dream.era.repair.ui.activity

import android.os.Environment
import android.widget.Toast
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.R
import com.dream.era.repair.engine.RepairEngine
import java.io.File

/**
 * Rebuilds RepairingActivity's source with its imported reference into movies/cache/<infoKey>, then
 * opens the finish page, or on failure returns to ReadyActivity with the same source.
 */
class RepairSubThread(
    private val activity: RepairingActivity,
    private val infoKey: String
) : Runnable {

    override fun run() {
        val source = RepairingActivity.sourcePath.orEmpty()
        val reference = RepairingActivity.importedPath.orEmpty()
        // The result of mkdirs is not checked, so a cache folder that already exists is fine.
        val cache = File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "cache")
        cache.mkdirs()
        val output = File(cache, infoKey)
        activity.outputPath = output.absolutePath
        // Any Throwable, errors included, becomes 0 frames and takes the failure branch below.
        val frames = try {
            RepairEngine.repair(File(source), File(reference), output)
        } catch (e: Throwable) {
            Logger.e("RepairSubThread", "repair failed: ${e.message}", e)
            0
        }
        // Activity state and navigation change only on the main thread.
        activity.mainHandler.post {
            activity.repairing = false
            if (frames > 0) {
                // With infoKey "abc", the key "abc" maps to the path of movies/cache/abc.
                SharePrefHelper.getInstance().putString(infoKey, output.absolutePath)
                FinishActivity.createRepaired(
                    activity, source, reference, output.absolutePath,
                    System.currentTimeMillis() - activity.startTime
                )
            } else {
                // Removes whatever the failed run left under infoKey; on a missing file, delete
                // just returns false.
                output.delete()
                XBToast.makeText(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.repair_failed_message))
                    .show()
                activity.startActivity(ReadyActivity.newIntent(activity, source))
            }
            // Both outcomes close the repairing page after starting the next one.
            activity.finish()
        }
    }
}
