/*
 * Runs the repair of one video and shows its progress, reading its inputs from static fields set
 * before it starts. onCreate checks those inputs, imports sourceUri through ToolsHelper when no
 * imported path is given, and then calls initData. initData looks up a stored repaired path keyed
 * by a hash of both paths and jumps to FinishActivity if that file exists. Otherwise it starts
 * RepairSubThread and a TimerTaskUtil with RepairTimerListener. While repairing is true, back only
 * shows a toast.
 */
package com.dream.era.repair.ui.activity

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.R
import com.dream.era.repair.ui.ToolsHelper
import com.dream.era.repair.utils.HashUtils
import com.dream.era.repair.utils.ScrUtils
import com.dream.era.repair.utils.TimerTaskUtil
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.io.File

class RepairingActivity : BaseActivity() {
    companion object {
        /**
         * sourcePath is required, and at least one of importedPath or sourceUri must be set, or
         * onCreate closes the screen.
         */
        var sourcePath: String? = null
        var importedPath: String? = null
        var sourceUri: Uri? = null
    }

    private var titleText: TextView? = null
    var progressBar: LinearProgressIndicator? = null
    var percentText: TextView? = null

    private var timerTask: TimerTaskUtil? = null
    val mainHandler = Handler(Looper.getMainLooper())

    var startTime = 0L
    @Volatile
    var repairing = false
    /**
     * Holds the stored path from initData's lookup, which may be null or name a file that no
     * longer exists.
     */
    var outputPath: String? = null

    fun initData() {
        // Kotlin string concatenation turns a null path into the text null, so a key is still
        // built when either path is null.
        val infoKey =
            HashUtils.hash(sourcePath + importedPath)

        val repairedPath = SharePrefHelper.getInstance().getString(infoKey)
        outputPath = repairedPath
        if (repairedPath != null) {
            // An exception during the check is printed and swallowed, and the code falls through
            // to a fresh repair.
            try {
                // 之前修复过，直接进finish页面
                if (repairedPath.isNotEmpty() && File(repairedPath).exists()) {
                    Logger.d("RepairingActivity", "initData() 之前修复过，直接进入finish页面，return")

                    // Elapsed time is counted from startTime, which onCreate sets before initData
                    // runs.
                    FinishActivity.createRepaired(
                        this,
                        sourcePath.orEmpty(),
                        importedPath.orEmpty(),
                        repairedPath,
                        System.currentTimeMillis() - startTime
                    )
                    finish()

                    return
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }

        repairing = true

        ThreadPlus.execute(RepairSubThread(this, infoKey))

        // The source file's size goes to RepairTimerListener, and the timer is created with a 100
        // ms interval.
        val sourceSize = IOUtils.getFileSize(File(sourcePath.orEmpty()))
        timerTask = TimerTaskUtil(100L, RepairTimerListener(this, sourceSize))
        timerTask?.start()
    }

    override fun onBackPressed() {
        Logger.d("RepairingActivity", "onBackPressed() called;")

        if (repairing) {
            XBToast.makeText(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.repairing))
                .show()
        } else {
            finish()
        }
    }

    override fun finish() {
        super.finish()

        // 关闭页面动画
        overridePendingTransition(0, 0);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_repairing)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        titleText = findViewById(R.id.f_video_repairing_name)
        progressBar = findViewById(R.id.f_video_repairing_progress)
        percentText = findViewById(R.id.f_video_repairing_percent)

        if (TextUtils.isEmpty(sourcePath) ||
            (TextUtils.isEmpty(importedPath) && null == sourceUri)
        ) {
            finish()
            return
        }

        titleText?.text = ScrUtils.getDisplayName(sourcePath)

        // repairing is set before any import, so back is blocked during the copy too. startTime is
        // taken here, so the time passed to FinishActivity includes the import.
        repairing = true
        startTime = System.currentTimeMillis()

        if (!TextUtils.isEmpty(importedPath)) {
            initData()
        } else {
            val uri = sourceUri
            if (uri != null) {
                ToolsHelper.importFile(
                    this,
                    uri,
                    object : ToolsHelper.IImportCallback {
                        override fun onSuccess(file: File?, fileType: String) {
                            importedPath = file?.absolutePath
                            initData()
                        }

                        override fun onError(message: String?, fileType: String) {
                            XBToast.makeText(
                                this@RepairingActivity,
                                Toast.LENGTH_SHORT,
                                UIUtils.getString(R.string.copy_failed_message)
                            )
                                .show()
                            repairing = false

                            // 返回到之前的页面
                            startActivity(ReadyActivity.newIntent(this@RepairingActivity, sourcePath))
                            finish()
                        }
                    })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_common, menu)
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onDestroy() {
        super.onDestroy()

        // timerTask stays null when initData returned early or never ran, hence the safe call.
        timerTask?.stop()
    }
}
