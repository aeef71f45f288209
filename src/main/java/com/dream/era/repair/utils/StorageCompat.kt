package com.dream.era.repair.utils

import android.content.Context
import android.os.Environment

object StorageCompat {

    /**
     * The public folder that FileSaveHelper puts gallery copies in.
     */
    @JvmStatic
    fun getPublicPath(context: Context?): String? {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)?.absolutePath
    }
}
