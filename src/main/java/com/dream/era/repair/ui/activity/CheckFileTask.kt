package com.dream.era.repair.ui.activity

import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.repair.AnalyticsHelper
import com.dream.era.repair.ui.FileListComparator
import com.dream.era.repair.ui.VideoDataHelper
import com.dream.era.repair.ui.VideoFileFilter
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Decides on a worker thread whether the video is missing (-1), plays (0) or is broken (1). A
 * broken video also gets the newest healthy video of its folder as the suggested reference.
 */
class CheckFileTask(private val path: String, private val activity: PreparingActivity) : Runnable {

    override fun run() {
        val state = Ref.IntRef()
        val okPathName = Ref.ObjectRef<String>()
        val file = File(path)
        if (!file.isFile || file.length() <= 0 || !file.canRead()) {
            state.element = -1
        } else {
            val info = VideoDataHelper.getVideoInfo(path)
            if (info != null && info.totalTime > 0) {
                state.element = 0
            } else {
                state.element = 1
                AnalyticsHelper.errIsNotBroken = 0
                val reference = findReference(file)
                if (reference != null) {
                    okPathName.element = reference.absolutePath
                    AnalyticsHelper.okName = IOUtils.getFileName(reference.absolutePath, true)
                    AnalyticsHelper.okSize = IOUtils.getFileSize(reference)
                }
            }
        }
        Logger.d("CheckFileTask", "run() state = ${state.element}, ok = ${okPathName.element}")
        activity.mainHandler.post(PreparingRouteRunnable(state, activity, okPathName))
    }

    /**
     * The newest other video of the same folder whose duration can be read.
     */
    private fun findReference(file: File): File? {
        val files = file.absoluteFile.parentFile?.listFiles(VideoFileFilter(0)) ?: return null
        files.sortWith(FileListComparator())
        for (candidate in files) {
            if (candidate.absolutePath == file.absolutePath || !candidate.isFile) {
                continue
            }
            val info = VideoDataHelper.getVideoInfo(candidate.absolutePath)
            if (info != null && info.totalTime > 0) {
                return candidate
            }
        }
        return null
    }
}
