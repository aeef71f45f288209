package com.dream.era.repair.ui.fragment

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.ProgressBar
import android.widget.TextView
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.repair.R
import com.dream.era.repair.RepairActivity
import com.dream.era.repair.ui.IRepairListener
import com.dream.era.repair.utils.TimerTaskUtil
import task.ProgressTimerTask
import task.RepairingTask
import java.io.File

class RepairingFragment : BaseFragment() {
    public override fun getLayoutId(): Int {
        return R.layout.xb_repairing_layout
    }

    public override fun initData() {
        val source: String? = sourcePath
        val target: String? = targetPath
        // Repair starts only when both paths are non-empty, which also makes the later source!!
        // non-null.
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(target)) {
            // 开始修复
            val sourceFile = File(source!!)
            val fileSize: Long = IOUtils.getFileSize(sourceFile)
            // ProgressTimerTask receives the source file's parent directory together with the
            // source file size.
            val sourceParentFile = File(IOUtils.getParentPath(source))
            ThreadPlus.submit(RepairingTask(this, 0))
            // The timer is kept in a field so release() can cancel it later; its period is 500.
            timerTask = TimerTaskUtil(500, ProgressTimerTask(sourceParentFile, fileSize, this))
            timerTask?.start()
        }
    }

    public override fun initView() {
        this.progressBar = rootView.findViewById<ProgressBar?>(R.id.progress_bar)
        val tvCancel = rootView.findViewById<TextView?>(R.id.tv_cancel)
        // Cancel goes back to READY; the fragment is then replaced, which releases it.
        tvCancel?.setOnClickListener { listener?.onRepairStateChanged(RepairActivity.RepairState.READY) }
    }

    /**
     * Sets released and cancels the timer, but the submitted RepairingTask is not cancelled here.
     */
    override fun release() {
        this.released = true
        timerTask?.stop()
    }

    /**
     * 修复进度条
     */
    var progressBar: ProgressBar? = null

    /**
     * 定时器任务
     */
    var timerTask: TimerTaskUtil? = null

    /**
     * 主线程handler
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * These values must be set before initData runs and are shared by every instance.
     */
    companion object {
        var sourcePath: String? = null
        var targetPath: String? = null
        var listener: IRepairListener? = null
    }
}
