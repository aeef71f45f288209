/*
 * Shows the result page after a repair and lets the user share, save, re-run, browse or give
 * feedback on the repaired video. The caller fills the companion's static fields through
 * createRepaired before starting the activity, and onCreate reads them back. If any of those paths
 * is empty, onCreate closes the page. Saving and sharing both go through initRealName, which moves
 * the temporary output into the movies "output" folder once and records the result in shared
 * preferences. Saving runs that step on a ThreadPlus worker behind a progress dialog, and isSaving
 * blocks the back key until the worker posts back to the main thread.
 */
package com.dream.era.repair.ui.activity

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.manager.DependManager
import com.dream.era.repair.AnalyticsHelper
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.BuildConfig
import com.dream.era.repair.R
import com.dream.era.repair.permission.PermissionHelper
import com.dream.era.repair.permission.PermissionManager
import com.dream.era.repair.utils.HashUtils
import com.dream.era.repair.utils.ScrUtils
import com.dream.era.repair.utils.SystemShareUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FinishActivity : BaseActivity() {

    /**
     * These static fields carry the inputs from createRepaired to the new instance. They outlive
     * the activity, so restartRepair and initRealName read whatever the last createRepaired call
     * left in them.
     */
    companion object {
        @JvmField
        var filePath: String? = null
        @JvmField
        var fileName: String? = null
        @JvmField
        var tempPath: String? = null

        /**
         * This is the repair time in milliseconds. onCreate copies it into AnalyticsHelper and
         * shows it only when it is greater than zero.
         */
        @JvmField
        var duration: Long = 0L

        /**
         * Opens the finish page for a repair of source with reference into output, which took
         * duration ms.
         */
        @JvmStatic
        fun createRepaired(activity: Activity, source: String, reference: String, output: String, duration: Long) {
            // The fields are written before startActivity, so they are already set when onCreate
            // checks them.
            fileName = source
            filePath = reference
            tempPath = output
            FinishActivity.duration = duration
            activity.startActivity(Intent(activity, FinishActivity::class.java))
        }

        /**
         * True when storage permission is granted. Otherwise, if request is true, it is asked for
         * through PermissionHelper, and callback gets the result.
         */
        @JvmStatic
        fun checkSdCardPermissions(
            activity: BaseActivity,
            request: Boolean,
            callback: PermissionManager.OnRequestPermissionsCallback
        ): Boolean {
            // Returns true only when the permission is already granted. When request is true, the
            // answer arrives later through callback, so the caller must act there rather than on
            // this return value.
            if (PermissionHelper.isStoragePermissionGranted(activity)) {
                return true
            }
            if (request) {
                PermissionHelper.requestStoragePermission(activity, callback)
            }
            return false
        }

        /**
         * Skips the dismissal when the activity is finishing or destroyed, or when the dialog is
         * null or not showing. Any exception thrown by dismiss is caught and printed, so a late
         * call from a posted task does not propagate an error.
         */
        @JvmStatic
        fun dismissDialogSafely(activity: Activity, dialog: ProgressDialog?) {
            if (!activity.isFinishing && !activity.isDestroyed && dialog != null && dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    internal var titleView: TextView? = null
    private var fileNameView: TextView? = null

    private var durationView: TextView? = null

    private var shareLayout: LinearLayout? = null
    private var saveLayout: LinearLayout? = null
    private var restartLayout: LinearLayout? = null
    private var folderLayout: LinearLayout? = null
    private var feedbackLayout: LinearLayout? = null
    private var feedbackView: TextView? = null

    /**
     * Holds the final path of the repaired file. It stays empty until initRealName runs; after
     * that, later calls return early, so the move and the preference write happen once per
     * instance.
     */
    internal var outputPath: String? = null

    /**
     * Before replacing this dialog, saveVideo dismisses the old one. The save worker dismisses it
     * when the save is done.
     */
    internal var progressDialog: ProgressDialog? = null
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Registration happens in a field initializer, so it runs before the activity starts, as the
     * result API requires. onDestroy unregisters it.
     */
    internal val previewLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FinishProgressCallback(this))

    /**
     * Set while a save is running. onBackPressed refuses to close the page while it is true.
     */
    internal var isSaving = false
    /**
     * Set on the first restart tap. Any later restart from this instance needs VIP access.
     */
    internal var hasRepairedBefore = false

    /**
     * Returns true for VIP users. Otherwise it opens the VIP page for the given action (when
     * DependManager has an instance) and returns false, so the caller stops.
     */
    internal fun requireVipAccess(action: String): Boolean {
        if (GlobalSDK.isVip()) {
            return true
        }
        DependManager.getInstance()?.openVipPage(this, action)
        return false
    }

    override fun onBackPressed() {
        Logger.d("FinishActivity", "onBackPressed() called;")
        // 保存中拦截退出
        if (isSaving) {
            XBToast.makeText(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.busy_please_wait)).show()
        } else {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_finish, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish)

        initToolbar()

        fileNameView = findViewById(R.id.t_file_name)
        durationView = findViewById(R.id.t_finish_duration)
        titleView = findViewById(R.id.t_title)

        shareLayout = findViewById(R.id.ll_share)

        saveLayout = findViewById(R.id.ll_save)
        restartLayout = findViewById(R.id.ll_restart)

        folderLayout = findViewById(R.id.ll_folder)

        feedbackLayout = findViewById(R.id.ll_feedback)
        feedbackView = findViewById(R.id.t_feedback)

        // All three values are required. fileName and filePath feed the display name and the
        // preference key, and tempPath is the file that initRealName moves.
        if (TextUtils.isEmpty(FinishActivity.fileName)
            || TextUtils.isEmpty(FinishActivity.filePath)
            || TextUtils.isEmpty(FinishActivity.tempPath)) {
            finish()
            XBToast.makeText(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.toast_input_video_failed)).show()
            return
        }

        fileNameView?.text = ScrUtils.getDisplayName(FinishActivity.fileName)

        // Formats the duration as a time of day in GMT, so the date's fields equal the elapsed
        // time. For example, 75,300 ms uses "mm:ss.S" and gives "01:15.300", while 3,725,000 ms
        // reaches the one-hour threshold and gives "01:02:05.0". A zero or negative value keeps
        // "00:00".
        var durationText: String? = "00:00"
        FinishActivity.duration.let {
            if (it > 0) {
                val pattern = if (it >= 3600000) "HH:mm:ss.S" else "mm:ss.S"
                val sdf = SimpleDateFormat(pattern, Locale.CHINA)
                sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
                durationText = sdf.format(Date(it))
            }
        }
        AnalyticsHelper.repairDurationMs = FinishActivity.duration
        durationView?.apply {
            val formatStr = UIUtils.getString(R.string.repair_finish_duration_tip)
            val duration = String.format(formatStr, durationText)
            text = duration
        }

        // Each tap target gets its own listener bound to a Type. Remove, set on the feedback text,
        // lands in the listener's empty else branch.
        shareLayout?.setOnClickListener(FinishClickListener(this, FinishClickListener.Type.Share))
        saveLayout?.setOnClickListener(FinishClickListener(this, FinishClickListener.Type.Save))
        restartLayout?.setOnClickListener(FinishClickListener(this, FinishClickListener.Type.Restart))
        folderLayout?.setOnClickListener(FinishClickListener(this, FinishClickListener.Type.Folder))
        feedbackLayout?.setOnClickListener(FinishClickListener(this, FinishClickListener.Type.Feedback))
        feedbackView?.setOnClickListener(FinishClickListener(this, FinishClickListener.Type.Remove))
        findViewById<View>(R.id.ll_preview).setOnClickListener(com.dream.era.repair.ui.activity.FinishClickListener(this, 0))
        findViewById<View>(R.id.ll_play).setOnClickListener(com.dream.era.repair.ui.activity.FinishClickListener(this, 3))

        // 记录一次「完成页曝光」
        AnalyticsHelper.reportEvent("repair_completed", AnalyticsHelper.buildReportBundle())
    }

    /**
     * 绘制系统标题栏
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    override fun finish() {
        super.finish()
        // 进入动画, 退出动画
        overridePendingTransition(0, 0)
    }

    /**
     * Returns early when outputPath is already set, so Share and Save can both call this method
     * safely. The result is placed in the "output" folder under the app's movies directory.
     */
    internal fun initRealName() {
        if (!TextUtils.isEmpty(outputPath)) {
            return
        }
        // The output name is the base name from IOUtils.getFileName, then "-fixed", then the
        // extension returned by IOUtils.getExtension.
        var name = "${IOUtils.getFileName(fileName, false)}-fixed${IOUtils.getExtension(fileName, true)}"
        if (TextUtils.isEmpty(name)) {
            name = "${DateUtils.getCurrentTime()}-fixed.mp4"
        }
        val moviesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        val directory = File(moviesDir, "output")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        outputPath = "${directory.absolutePath}/${name}"
        // The candidate path goes through IOUtils.getAvailablePath. Its result is the path that is
        // moved to, stored and shared.
        outputPath = IOUtils.getAvailablePath(outputPath)
        // 将临时文件改名为输出文件
        val tempPath = FinishActivity.tempPath
        // The temp file is renamed only when nothing exists at the output path yet. Exceptions are
        // logged, and outputPath is stored either way.
        if (!TextUtils.isEmpty(tempPath) && !TextUtils.isEmpty(outputPath)) {
            try {
                val tempFile = File(tempPath)
                val outFile = File(outputPath)
                if (!outFile.exists()) {
                    tempFile.renameTo(outFile)
                }
            } catch (e: Throwable) {
                Logger.e(TAG, e.localizedMessage, e)
            }
        }
        // The key hashes fileName followed by filePath, so one source and reference pair maps to a
        // single preference entry holding the output path. The same key also names the cached file
        // under "cache", which is deleted next.
        val key = HashUtils.hash("$fileName$filePath")
        SharePrefHelper.getInstance().putString(key, outputPath)
        // 删除该视频在 cache 目录中的缓存文件
        try {
            val cacheDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            val cache = File(cacheDir, "cache")
            if (!cache.exists()) {
                cache.mkdirs()
            }
            val cacheFile = File(cache, key)
            if (cacheFile.exists()) {
                IOUtils.delete(cacheFile)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        Logger.d("FinishActivity", "initRealName() real: $outputPath")
    }

    /**
     * 再次修复
     */
    internal fun restartRepair() {
        // The static inputs are handed to ReadyActivity through its own static fields, with
        // restoreLastPath set, so the next screen starts from the same source and reference.
        val title = FinishActivity.fileName
        val path = FinishActivity.filePath

        val newIntent = Intent(this, ReadyActivity::class.java)
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        ReadyActivity.title = title
        ReadyActivity.filePath = path
        ReadyActivity.restoreLastPath = true
        startActivity(newIntent)

        AnalyticsHelper.repairAgainCount++
        // 「再次修复」事件
        AnalyticsHelper.reportEvent("repair_finish_again", AnalyticsHelper.buildReportBundle())
        finish()
    }

    /**
     * The save lock is set first, so back presses are refused from the start. The dialog is shown
     * only while the window is alive, but the worker is started either way.
     */
    internal fun saveVideo() {
        // 上锁拦截退出
        this.isSaving = true
        if (!isFinishing && !isDestroyed) {
            dismissDialogSafely(this, progressDialog)

            progressDialog = ProgressDialog(this, UIUtils.getString(R.string.dialog_contents_save))
            progressDialog?.callback = FinishProgressCallback(this)
            progressDialog?.show()
        }
        ThreadPlus.execute(com.dream.era.repair.ui.activity.FinishTaskRunnable(this, 0))
    }

    override fun onDestroy() {
        super.onDestroy()
        this.previewLauncher.unregister()
    }

    /**
     * Runs on a ThreadPlus worker, so the file move and preference write happen off the main
     * thread. It then posts the dismissal and the unlock back in that order, so the back key stays
     * blocked until the dialog is gone.
     */
    class FinishTaskRunnable (val activity: FinishActivity) : Runnable {

        override fun run() {
            activity.initRealName()

            activity.mainHandler.post {
                dismissDialogSafely(activity, activity.progressDialog)
                activity.isSaving = false
            }
        }
    }

    class FinishClickListener(
        private val activity: FinishActivity,
        private val type: Type
    ) : View.OnClickListener {

        enum class Type {
            // 分享
            Share,
            // 保存
            Save,
            Restart,
            // 打开文件夹
            Folder,
            Feedback,
            Remove,
            ;
        }

        override fun onClick(v: View?) {
            when (type) {

                Type.Share -> {
                    // Share makes sure the output file exists first, so sharing without a prior
                    // save still moves the temp file. In this path, the move runs on the main
                    // thread.
                    if (activity.outputPath.isNullOrEmpty()) {
                        activity.initRealName()
                    }
                    GlobalSDK.setStatsFinishPageIndexResult(true)
                    SystemShareUtils.shareFile(activity, activity.outputPath)
                }
                // 保存
                Type.Save -> {
                    // 保持解锁状态
                    activity.isSaving = false
                    // The lock is cleared before the permission check; saveVideo sets it again
                    // once the save actually starts. When permission has to be requested,
                    // SaveVideoPermissionCallback calls saveVideo later instead.
                    val hasPermission = checkSdCardPermissions(activity, true,
                        SaveVideoPermissionCallback(activity)
                    )
                    if (hasPermission) {
                        activity.saveVideo()
                    }
                }
                // 重新修复
                Type.Restart -> {
                    // The first restart is free. From the second on, a non-VIP user is sent to the
                    // VIP page and the restart does not happen.
                    if (activity.hasRepairedBefore) {
                        if (!activity.requireVipAccess(AnalyticsHelper.VipRequiredAction.FINISH_REPAIR_AGAIN)) {
                            return
                        }
                    }
                    activity.hasRepairedBefore = true
                    activity.restartRepair()
                }

                // 文件夹
                Type.Folder -> {
                    GlobalSDK.setStatsFinishPageIndexResult(true)
                    // The tag has the form "[<flavor>-yyyyMMdd-HHmmss]", built from the build
                    // flavor and the current time. It is passed to AlbumHelper together with the
                    // source extension and the output folder that initRealName writes into.
                    val sdf = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA)
                    val ext = IOUtils.getExtension(FinishActivity.fileName, true)

                    val flavor = BuildConfig.FLAVOR
                    val time = sdf.format(Date(System.currentTimeMillis()))
                    val tag =  "[${flavor}-$time]"

                    val cache = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                    val outputPath  = File(cache, "output").absolutePath
                    AlbumHelper.openPhotoList(activity, outputPath, tag, ext)
                }

                Type.Feedback -> {
                    // Hides the feedback entry for the rest of this page's life and records the
                    // event. Nothing else is opened here.
                    activity.feedbackLayout?.visibility = View.GONE
                    AnalyticsHelper.reportEvent(AnalyticsHelper.EVENT_REPAIR_REMOVE, AnalyticsHelper.buildReportBundle())
                }

                else -> {
                    // 预留...
                }
            }
        }

    }

}
