/*
 * Receives the outcome of importing a picked file. Success does nothing here, while failure shows
 * a short toast with the select-video error text on the given activity.
 */
package com.dream.era.repair.ui

import android.app.Activity
import android.widget.Toast

import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.repair.R

import java.io.File

internal class ExportFileCallback(private val activity: Activity) : ToolsHelper.IImportCallback {
    override fun onSuccess(result: File?, fileType: String) {

    }

    /**
     * Reached on the main thread through ImportResultTask, or directly from importFile when no
     * target path could be built.
     */
    override fun onError(error: String?, fileType: String) {
        XBToast.makeText(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.select_video_error)).show()
    }
}
