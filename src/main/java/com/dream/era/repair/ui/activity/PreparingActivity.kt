/*
 * Takes a video chosen elsewhere, either as a file path or a content Uri, and checks that storage
 * has room for the repair before handing the file to CheckFileTask on a ThreadPlus worker.
 * createIntent stores the input in static fields that onCreate reads, and a Uri is first imported
 * into a file through ToolsHelper. The back key stays blocked while work may be running; it is
 * released only when the space check fails and the warning dialog appears.
 */
package com.dream.era.repair.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.text.TextUtils
import android.view.Menu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.AnalyticsHelper
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.R
import com.dream.era.repair.ui.ToolsHelper
import com.dream.era.repair.utils.ScrUtils
import java.io.File

class PreparingActivity : BaseActivity() {

    private var titleView: TextView? = null
    val mainHandler = Handler(Looper.getMainLooper())

    // 为 true 时拦截返回键; 存储空间不足时置为 false
    @Volatile
    private var backBlocked = true

    /**
     * createIntent sets these fields before the activity starts, and they stay set afterwards. In
     * onCreate, a non-empty path takes precedence over a Uri.
     */
    companion object {
        // 待处理的视频路径或 Uri
        @JvmField
        var pendingPath :String? = null
        @JvmField
        var pendingUri :Uri? = null

        /**
         * Stores both inputs as a side effect and returns an intent carrying
         * FLAG_ACTIVITY_NEW_TASK, so it can also be started from a non-activity context.
         */
        @JvmStatic
        fun createIntent(context: Context, path: String?, uri: Uri?): Intent {
            val intent = Intent(context, PreparingActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            pendingPath = path
            pendingUri = uri
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ready)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        titleView = findViewById(R.id.t_file_name)
        if (!TextUtils.isEmpty(pendingPath)) {
            titleView?.text = ScrUtils.getDisplayName(pendingPath)
            checkFileAndImport(pendingPath!!)

        } else if (pendingUri != null) {
            // After import, the file's path replaces pendingPath, so later reads see the local
            // copy. An import error shows a toast and closes the page.
            ToolsHelper.importFile(this, pendingUri!!, object : ToolsHelper.IImportCallback {
                override fun onError(message: String?, fileType: String) {
                    val hint = UIUtils.getString(R.string.toast_input_video_failed)
                    XBToast.makeText(this@PreparingActivity, Toast.LENGTH_SHORT, hint).show()
                    finish()
                }

                override fun onSuccess(file: File?, fileType: String) {
                    pendingPath = file!!.absolutePath
                    titleView?.text = ScrUtils.getDisplayName(pendingPath)

                    checkFileAndImport(pendingPath!!)
                }

            })

        } else {
            // With neither a path nor a Uri, there is nothing to prepare, so the page closes at
            // once.
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_ready, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun checkFileAndImport(path: String) {
        // Records the file name and size for error reports before the space check.
        AnalyticsHelper.errName = IOUtils.getFileName(path, true)
        AnalyticsHelper.errSize = IOUtils.getFileSize(File(path))
        var remains = 0L
        val dir = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        if (dir != null) {
            val fileSystem = StatFs(dir.path)
            val blockSize = fileSystem.getBlockSizeLong()
            val availableCount = fileSystem.getAvailableBlocksLong()
            remains = blockSize * availableCount
        }
        // 需要的可用空间: 文件大小 + 300MB
        val fileSize = File(path).length()
        // 300L shl 20 is 300 × 1,048,576 = 314,572,800 bytes. For example, a 1,000,000,000-byte
        // file needs more than 1,314,572,800 bytes free. Equal counts as too little, and when the
        // movies directory is unavailable, remains stays 0, so the warning always shows.
        val maxSize = fileSize + (300L shl 20)

        if (remains <= maxSize) {
            val title = UIUtils.getString(R.string.dialog_title_order_free_space)
            val format = UIUtils.getString(R.string.dialog_content_usable_storage_space)
            val remainTips = String.format(format, ScrUtils.formatSize(remains), ScrUtils.formatSize(maxSize))
            val dialog: Dialog = ConfirmDialog(this, title, remainTips, object : ICallback {
                override fun onConfirm() {
                    finish()
                }

                override fun onCancel() {
                    finish()
                }
            })
            // Both buttons close the page and touches outside are ignored, so the user has to
            // answer the dialog. Back is unblocked at the same time.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            AnalyticsHelper.reportEvent("repair_fix_now_storage_err", AnalyticsHelper.buildReportBundle())
            backBlocked = false

        } else {
            // There is enough space, so back stays blocked and the file check runs on a worker
            // thread.
            backBlocked = true
            ThreadPlus.execute(CheckFileTask(path, this))
        }
    }

    override fun onBackPressed() {
        Logger.d("PreparingActivity", "onBackPressed() called;")

        // 处理中拦截返回键; 存储空间不足后允许退出
        if (backBlocked) {
            val hint = UIUtils.getString(R.string.busy_please_wait)
            XBToast.makeText(this, Toast.LENGTH_SHORT, hint).show()

        } else {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // 进入动画, 退出动画
        overridePendingTransition(0, 0)
    }

}
