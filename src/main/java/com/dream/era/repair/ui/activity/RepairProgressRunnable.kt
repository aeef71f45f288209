/*
 * Main-thread step of a repair progress timer. It compares the current size of outputPath with
 * totalSize and moves the progress bar and percent text forward only. It does nothing while
 * outputPath is empty.
 */
package com.dream.era.repair.ui.activity

import android.text.TextUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import java.io.File

class RepairProgressRunnable(
    private val activity: RepairingActivity,
    private val totalSize: Long
) : Runnable {

    override fun run() {
        if (TextUtils.isEmpty(activity.outputPath)) {
            return
        }
        // Percent is output size over total times 100, truncated, for example 250 MB of 1000 MB
        // gives 25.
        val percent = (
            IOUtils.getFileSize(File(activity.outputPath)).toFloat() /
                totalSize * 100
            ).toInt()
        // checkNotNull throws IllegalStateException if progressBar is null.
        val progress = checkNotNull(activity.progressBar).progress
        // The bar never moves backwards; a smaller reading only appears in the log below.
        if (percent > progress) {
            activity.progressBar?.progress = percent
            activity.percentText?.text = "$percent%"
            Logger.info("RepairingActivity", "progress $percent")
        }
        Logger.info("RepairingActivity", "progress: ${activity.progressBar?.progress}, fileProgress: $percent")
    }
}
