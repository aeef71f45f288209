/*
 * Three hand-offs to the system live here: a file goes to the share sheet through FileProvider,
 * text goes to the clipboard, and a named value from GlobalSDK's remote config is read as an
 * on/off switch. Sharing catches every Throwable and logs it. The other two return or act without
 * catching.
 */
package com.dream.era.repair.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.dream.era.common.manager.CommonManager
import com.dream.era.common.utils.Logger
import com.dream.era.global.api.GlobalSDK
import com.dream.era.repair.R
import java.io.File

object SystemShareUtils {

    const val AUTHORITY = "com.dream.era.repair.fileprovider"

    /**
     * Hands the file to the system share sheet as a content Uri of ScrSdkProvider. A missing file
     * does nothing.
     */
    @JvmStatic
    fun shareFile(activity: Activity, path: String?) {
        // isEmpty is true for null, so the !! after it cannot throw.
        if (TextUtils.isEmpty(path) || !File(path!!).exists()) {
            Logger.w("SystemShareUtils", "shareFile() file missing: $path")
            return
        }
        try {
            val uri = FileProvider.getUriForFile(activity, AUTHORITY, File(path))
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "video/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant, the receiving app could not read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)))
        } catch (e: Throwable) {
            Logger.e("SystemShareUtils", e.localizedMessage, e)
        }
    }

    @JvmStatic
    fun copyText(text: String?) {
        // The application context is used, so callers need no Context of their own.
        val clipboard = CommonManager.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null text is put on the clipboard as an empty string; "text" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /**
     * A feature switch from the remote config: on for "1" or "true".
     */
    @JvmStatic
    fun isSwitchOn(switch: String?): Boolean {
        if (TextUtils.isEmpty(switch)) {
            return false
        }
        // The value is trimmed and "true" is matched ignoring case, so " 1 " and "TRUE" are on,
        // while "0" or "yes" are off.
        val value = GlobalSDK.getConfig(switch!!).trim()
        return value == "1" || value.equals("true", true)
    }
}
