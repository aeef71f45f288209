package com.dream.era.repair.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dream.era.common.manager.CommonManager
import com.dream.era.common.utils.IOUtils
import com.dream.era.global.api.manager.DependManager
import com.dream.era.repair.RepairActivity
import com.dream.era.repair.ui.activity.AboutUsActivity2
import com.dream.era.repair.ui.activity.FeedbackActivity
import java.util.Locale

object ScrUtils {

    const val KEY_SHARE_PATH = "from_share_path_name"

    /**
     * Width, height and density of the screen, or null without a context.
     */
    @JvmStatic
    fun getScreenSize(): IntArray? {
        val metrics = CommonManager.application?.resources?.displayMetrics ?: return null
        return intArrayOf(metrics.widthPixels, metrics.heightPixels, metrics.density.toInt())
    }

    /**
     * The name shown for a path or content Uri: the file name, or the provider's display name.
     */
    @JvmStatic
    fun getDisplayName(path: String?): String = IOUtils.getFileName(path, true)

    /**
     * Bytes as B, KB, MB or GB with up to two decimals.
     */
    @JvmStatic
    fun formatSize(size: Long): String {
        if (size < 1024) {
            return "${size}B"
        }
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = size / 1024.0
        var index = 0
        while (value >= 1024 && index < units.size - 1) {
            value /= 1024
            index++
        }
        return String.format(Locale.US, "%.2f%s", value, units[index])
    }

    @JvmStatic
    fun openFeedback(context: Context) {
        val intent = Intent(context, FeedbackActivity::class.java)
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Opens the home; a shared path in attrs is handed to it.
     */
    @JvmStatic
    fun openEntryPage(context: Context, attrs: Map<String, String>?) {
        val intent = Intent(context, RepairActivity::class.java)
        attrs?.get(KEY_SHARE_PATH)?.let { intent.putExtra(KEY_SHARE_PATH, it) }
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun openSettings(context: Context) {
        // The app's page in the system settings.
        context.startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null)).apply {
            if (context !is Activity) {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        })
    }

    @JvmStatic
    fun openVip(context: Context?, enterFrom: String?) {
        val ctx = context ?: CommonManager.application ?: return
        DependManager.getInstance()?.openVipPage(ctx, enterFrom ?: "")
    }

    @JvmStatic
    fun exitApp(activity: Activity) {
        activity.finishAffinity()
    }
}
