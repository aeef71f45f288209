/*
 * Lets the user pick one video, checks that it reads as a video, and shows its name and size.
 * Callers set the static title and filePath through newIntent, and onCreate reads them, closing at
 * once if title is empty. openPicker starts MatisseActivity with request 2003. onActivityResult
 * validates the first returned URI, stores it, and calls showFile, which swaps the empty layout
 * for the result layout. ReadyClickListener instances tagged 0, 1 and 2 go on the pick text, the
 * repair layout and the empty layout.
 */
package com.dream.era.repair.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.selector.Matisse
import com.dream.era.global.selector.MimeType
import com.dream.era.global.selector.SelectionCreator
import com.dream.era.global.selector.engine.impl.GlideEngine
import com.dream.era.global.selector.ui.MatisseActivity
import com.dream.era.repair.AnalyticsHelper
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.GifSizeFilter
import com.dream.era.repair.R
import com.dream.era.repair.ui.ToolsHelper
import com.dream.era.repair.ui.VideoDataHelper
import com.dream.era.repair.utils.ScrUtils

class ReadyActivity : BaseActivity() {
    /**
     * State travels in static fields, not intent extras. Only the values from the latest newIntent
     * call are seen, and they outlive the activity.
     */
    companion object {
        var title: String? = null
        var filePath: String? = null
        var restoreLastPath: Boolean = false

        /**
         * Stores title and filePath for onCreate and resets restoreLastPath to false. The intent
         * itself carries no data, only the new-task and no-animation flags.
         */
        fun newIntent(activity: BaseActivity, title: String?, filePath: String? = null): Intent {
            val intent = Intent(activity, ReadyActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            Companion.title = title
            Companion.filePath = filePath
            restoreLastPath = false
            return intent
        }
    }

    private var titleText: TextView? = null
    private var infoText: TextView? = null
    private var pickText: TextView? = null
    private var emptyLayout: LinearLayout? = null
    private var repairLayout: LinearLayout? = null
    private var resultLayout: LinearLayout? = null

    /**
     * selectedPath holds the chosen URI as a string, or the filePath given to newIntent, and
     * showFile reads it. selectedUri is set only in the request 2003 branch of onActivityResult.
     */
    var selectedUri: Uri? = null
    var selectedPath: String? = null
    /**
     * Copied from selectedPath in onCreate, and only when restoreLastPath is true.
     */
    var savedPath: String? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity starts. Its callback repeats the checks in onActivityResult but sets only
     * selectedPath, leaving selectedUri as it was.
     */
    private val pickerLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val returnedData = result.data
            val selectedUris =
                returnedData?.getParcelableArrayListExtra<Uri>(MatisseActivity.EXTRA_RESULT_SELECTION)
            if (selectedUris?.isNotEmpty() == true) {
                val uriStr = selectedUris[0].toString()
                Logger.d("ReadyActivity", "选择的路径：$uriStr")

                // 检查文件有效性
                val videoInfo = VideoDataHelper.getVideoInfo(uriStr)
                // A null info or a duration of zero or less counts as unreadable. The dialog's
                // confirm reopens the picker, and the early return keeps the current selection.
                if (videoInfo == null || videoInfo.totalTime <= 0) {
                    // 显示错误提示
                    val errorDialog = ConfirmDialog(
                        this@ReadyActivity,
                        UIUtils.getString(R.string.invalid_file_selected_error),
                        UIUtils.getString(R.string.select_another_file),
                        object : ICallback {
                            override fun onConfirm() {
                                openPicker()
                            }

                            override fun onCancel() {}
                        }
                    )
                    errorDialog.show()
                    return@registerForActivityResult
                }

                selectedPath = uriStr

                showFile(IOUtils.getFileName(selectedPath, true))
            }
        }
    }

    /**
     * Builds a single-select, video-only Matisse spec and starts MatisseActivity with request code
     * 2003. The result reaches onActivityResult, or the fragment's handler when the Matisse holds
     * a fragment.
     */
    fun openPicker() {
        val matisse = Matisse(this)
        // 仅支持视频选择
        val spec = SelectionCreator(matisse, MimeType.ofVideo()).selectionSpec
        spec.countable = false
        spec.singleSelect = true
        spec.maxSelectable = 1
        spec.showSingleMediaType = true

        // 添加 GIF 过滤，过滤尺寸小于 320x320 的图片
        val filter = GifSizeFilter()
        filter.minWidth = 320
        filter.minHeight = 320
        filter.maxSize = 5242880
        // The list is created only when absent, so an existing list keeps its filters and gains
        // this one.
        if (spec.filters == null) {
            spec.filters = ArrayList()
        }
        spec.filters!!.add(filter)

        // 网格尺寸 120dp
        spec.gridExpectedSize = (120.0f * resources.displayMetrics.density + 0.5f).toInt()
        spec.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        spec.thumbnailScale = 0.85f

        spec.imageEngine = GlideEngine()
        spec.showPreview = false

        // The activity is read back from the Matisse reference. If it is gone, nothing is launched
        // and no result arrives.
        val activity = matisse.activityRef.get()
        if (activity != null) {
            val intent = Intent(activity, MatisseActivity::class.java)
            val fragment = matisse.fragmentRef?.get()
            if (fragment != null) {
                fragment.startActivityForResult(intent, 2003)
            } else {
                activity.startActivityForResult(intent, 2003)
            }
        }
    }

    /**
     * A non-empty name shows the result layout and enables repair, while an empty or null name
     * shows the empty layout and disables repair. The info text is built from selectedPath, not
     * from name.
     */
    fun showFile(name: String?) {
        if (!TextUtils.isEmpty(name)) {
            emptyLayout?.isEnabled = true
            emptyLayout?.visibility = View.GONE
            resultLayout?.visibility = View.VISIBLE
            repairLayout?.isEnabled = true

            infoText?.text = selectedPath.let { savePath ->
                if (savePath.isNullOrEmpty()) {
                    ""
                } else {
                    var text = IOUtils.getFileName(savePath, true)
                    // A failure while reading or formatting the size is printed and swallowed, so
                    // the info text then shows only the file name.
                    try {
                        text = text + "\n" + ScrUtils.formatSize(IOUtils.getFileSize(savePath))
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                    }
                    text
                }
            }

            AnalyticsHelper.okName = name.orEmpty()
        } else {
            emptyLayout?.isEnabled = true
            emptyLayout?.visibility = View.VISIBLE
            resultLayout?.visibility = View.GONE
            repairLayout?.isEnabled = false
        }
    }

    /**
     * Request 2003 is the picker. Every result, 2003 included, is also passed to
     * ToolsHelper.handleExportFile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the first URI is used, since the spec allows one selection. An invalid file leaves
        // selectedUri and selectedPath unchanged and offers to reopen the picker.
        if (requestCode == 2003 && resultCode == RESULT_OK) {
            val selectedUris =
                data?.getParcelableArrayListExtra<Uri>(MatisseActivity.EXTRA_RESULT_SELECTION)
            if (!selectedUris.isNullOrEmpty()) {
                val uriStr = selectedUris[0].toString()
                Logger.d("ReadyActivity", "选择的路径：$uriStr")

                // 检查文件有效性
                val videoInfo = VideoDataHelper.getVideoInfo(uriStr)
                if (videoInfo == null || videoInfo.totalTime <= 0) {
                    // 显示错误提示
                    val errorDialog = ConfirmDialog(
                        this,
                        UIUtils.getString(R.string.invalid_file_selected_error),
                        UIUtils.getString(R.string.select_another_file),
                        object : ICallback {
                            override fun onConfirm() {
                                openPicker()
                            }

                            override fun onCancel() {}
                        }
                    )
                    errorDialog.show()
                } else {
                    // 执行后续操作
                    selectedUri = selectedUris[0]
                    selectedPath = uriStr
                    showFile(IOUtils.getFileName(uriStr, true))
                }
            }
        }

        ToolsHelper.handleExportFile(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        Logger.d("ReadyActivity", "onBackPressed() called;")

        super.onBackPressed()
        finish()
    }

    /**
     * Passing 0 for both animations removes the exit transition, matching the no-animation flag
     * set in newIntent.
     */
    override fun finish() {
        super.finish()

        // 关闭页面动画
        overridePendingTransition(0, 0);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ready)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        titleText = findViewById(R.id.f_video_ready_name)
        infoText = findViewById(R.id.f_video_ready_info)
        pickText = findViewById(R.id.f_video_ready_clickpick)
        repairLayout = findViewById(R.id.f_video_ready_layout_repair)
        resultLayout = findViewById(R.id.f_video_ready_layout_result)
        emptyLayout = findViewById(R.id.f_video_ready_layout_empty)

        // The title exists only in the static field, so in a fresh process it is null and the
        // screen closes at once.
        if (TextUtils.isEmpty(ReadyActivity.title)) {
            finish()
            return
        }

        pickText?.setOnClickListener(ReadyClickListener(this, 0))

        titleText?.text = ScrUtils.getDisplayName(ReadyActivity.title)

        // The filePath from newIntent seeds the selection, and showFile picks the layout from the
        // resulting name.
        selectedPath = filePath
        showFile(IOUtils.getFileName(selectedPath, true))

        repairLayout?.setOnClickListener(ReadyClickListener(this, 1))
        emptyLayout?.setOnClickListener(ReadyClickListener(this, 2))

        if (restoreLastPath) {
            savedPath = selectedPath
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_common, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the launcher registered in the field initializer.
        pickerLauncher.unregister()
    }
}
