package com.dream.era.repair.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.repair.R
import java.io.File

/**
 * The folder of repaired videos: a list under the given tag, newest first; a pick plays it, from the
 * finish page only through the same VIP check as Play.
 */
object AlbumHelper {

    @JvmStatic
    fun openPhotoList(activity: Activity, dir: String, tag: String, ext: String?) {
        val files = File(dir).listFiles()
            ?.filter { it.isFile && (TextUtils.isEmpty(ext) || it.name.endsWith(ext!!, true)) }
            ?.sortedByDescending { it.lastModified() }
            .orEmpty()
        val builder = AlertDialog.Builder(activity).setTitle(tag)
        if (files.isEmpty()) {
            builder.setMessage(UIUtils.getString(R.string.album_empty))
        } else {
            builder.setItems(files.map { it.name }.toTypedArray()) { _, which ->
                if (activity is FinishActivity && !activity.requireVipAccess("play")) {
                    return@setItems
                }
                XBSurfaceActivity.filePath = files[which].absolutePath
                activity.startActivity(Intent(activity, XBSurfaceActivity::class.java))
            }
        }
        builder.setNegativeButton(R.string.cancel, null).show()
    }
}
