/*
 * A worker thread runs the engine, and the fragment's handler applies the result. The progress
 * timer stops in both outcomes; success fills the bar, and failure shows a toast. An exception
 * counts as 0 frames and deletes the output file.
 */
package task

import android.widget.Toast
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.R
import com.dream.era.repair.engine.RepairEngine
import com.dream.era.repair.ui.fragment.RepairingFragment
import java.io.File

/**
 * RepairingFragment's repair: sourcePath rebuilt with targetPath as the reference into
 * "<name>-fixed.mp4" beside the source.
 */
class RepairingTask(private val fragment: RepairingFragment, private val mode: Int) : Runnable {

    override fun run() {
        val source = RepairingFragment.sourcePath.orEmpty()
        val output = outputFile(File(IOUtils.getParentPath(source)), source)
        val frames = try {
            RepairEngine.repair(File(source), File(RepairingFragment.targetPath.orEmpty()), output)
        } catch (e: Throwable) {
            Logger.e("RepairingTask", "repair failed, mode $mode: ${e.message}", e)
            // Only the exception path deletes the output; a normal return of 0 frames leaves the
            // file in place.
            output.delete()
            0
        }
        fragment.handler.post {
            // Stopping the timer ends its ticks, which only ever raise the bar, so the 100 set
            // below is the final value.
            fragment.timerTask?.stop()
            if (frames > 0) {
                fragment.progressBar?.progress = 100
            } else {
                // When the fragment is detached, context is null and no toast is shown.
                fragment.context?.let {
                    XBToast.makeText(it, Toast.LENGTH_SHORT, UIUtils.getString(R.string.repair_failed_message)).show()
                }
            }
        }
    }

    /**
     * ProgressTimerTask and run both build the path here from the same source, so the file that is
     * watched is the file being written.
     */
    companion object {
        /** Where the fragment's repair writes, also watched by ProgressTimerTask. */
        fun outputFile(dir: File, source: String): File =
            File(dir, IOUtils.getFileName(source, false) + "-fixed.mp4")
    }
}
