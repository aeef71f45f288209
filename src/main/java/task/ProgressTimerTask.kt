package task

import com.dream.era.common.utils.IOUtils
import com.dream.era.repair.ui.fragment.RepairingFragment
import com.dream.era.repair.utils.TimerTaskUtil
import java.io.File

/**
 * Moves RepairingFragment's bar forward with the size written so far of the output in dir, out of
 * the source's size.
 */
class ProgressTimerTask(
    private val dir: File,
    private val size: Long,
    private val fragment: RepairingFragment
) : TimerTaskUtil.ITimerTaskListener {

    override fun onTimerTick() {
        val written = IOUtils.getFileSize(RepairingTask.outputFile(dir, RepairingFragment.sourcePath.orEmpty()))
        val percent = if (size > 0) (written * 100 / size).toInt() else 0
        fragment.handler.post {
            val bar = fragment.progressBar
            if (bar != null && percent > bar.progress) bar.progress = percent
        }
    }
}
