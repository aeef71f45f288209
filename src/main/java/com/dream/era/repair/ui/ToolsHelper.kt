/*
 * Turns a picked file Uri into a local copy under the app's external Movies folder.
 * handleExportFile accepts results for three request codes and passes the returned Uri to
 * importFile. importFile picks a target name from the provider's display name, or from a timestamp
 * plus extension, then runs ImportFileTask on a ThreadPlus worker. The worker posts its result
 * through mainHandler, so the callbacks run on the main thread via ImportResultTask.
 */
package com.dream.era.repair.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.widget.Toast

import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.R

import java.io.File

object ToolsHelper {
    /**
     * Shared with ImportFileTask, which posts ImportResultTask here so the callbacks run on the
     * main looper.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    fun importFile(activity: Activity, uri: Uri, callback: IImportCallback) {
        var targetPath: String? = null
        var fileType = ""
        try {
            val cr = activity.contentResolver
            val mimeType = cr.getType(uri)
            // A missing MIME type or an unknown mapping gives a null extension, which the fallback
            // name below writes as the text null.
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            val cursor = cr.query(uri, null, null, null, null)
            // Files go into a xiaobai folder under the app-specific Movies directory; a failed
            // mkdirs is not checked here and would surface when the copy opens its output.
            val baseDir = File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "xiaobai")
            if (!baseDir.exists()) {
                baseDir.mkdirs()
            }
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Taking File(...).name keeps only the last path segment, so a display
                        // name with slashes stays inside baseDir; a null name becomes empty.
                        val displayName = File(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) ?: "").name
                        // Empty, . and .. names would not name a file inside baseDir, so they fall
                        // back to the timestamp name below.
                        if (!TextUtils.isEmpty(displayName) && displayName != "." && displayName != "..") {
                            targetPath = baseDir.absolutePath + "/" + displayName
                        }
                    }
                } catch (t: Throwable) {
                    // Cursor errors are printed and swallowed; the finally still closes the
                    // cursor.
                    t.printStackTrace()
                } finally {
                    cursor.close()
                }
            }
            if (TextUtils.isEmpty(targetPath)) {
                // Example: a provider reporting video/mp4 with no usable name gives
                // baseDir/<current time>.mp4, with the time text in DateUtils' format.
                targetPath = baseDir.absolutePath + "/" + DateUtils.getCurrentTime() + "." + extension
            }

        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // targetPath is empty here only if something above threw, such as the query; the error is
        // then reported at once on the caller's thread.
        if (TextUtils.isEmpty(targetPath)) {
            callback.onError("file error", fileType)
            return
        }

        // The final file name is settled by IOUtils.getAvailablePath before the copy starts.
        val targetFile = File(IOUtils.getAvailablePath(targetPath))
        ThreadPlus.execute(
            ImportFileTask(
                activity,
                uri,
                targetFile,
                callback,
                fileType
            )
        )
    }

    interface IImportCallback {
        fun onSuccess(result: File?, fileType: String)
        fun onError(error: String?, fileType: String)
    }

    /**
     * Handles onActivityResult data. Only request codes 310, 311 and 312 with RESULT_OK are acted
     * on; a null Intent, other codes or canceled results are ignored, and a missing Uri shows the
     * select-video error toast instead of importing.
     */
    fun handleExportFile(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) {
            return
        }
        when (requestCode) {
            310,
            311,
            312 -> {
                if (Activity.RESULT_OK == resultCode) {
                    Logger.d("ToolsHelper", "handleExportFile() called;")
                    if (data.data == null) {
                        //返回数据为空
                        XBToast.makeText(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.select_video_error)).show()
                    } else {
                        val uri = data.data!!
                        // The import outcome goes to an ExportFileCallback bound to this activity.
                        importFile(activity, uri, ExportFileCallback(activity))
                    }
                }
            }
        }
    }


}
