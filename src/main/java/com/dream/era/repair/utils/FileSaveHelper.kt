/*
 * The video is copied into the shared gallery and the result is reported as a Boolean.
 * StorageCompat supplies the target folder before API 29, and IOUtils supplies the extension and a
 * free file name. Any exception on either path is logged and returns false, so callers see only
 * whether a copy landed.
 */
package com.dream.era.repair.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import java.io.File

object FileSaveHelper {

    /**
     * Copies the file into the gallery's Movies folder: through MediaStore from API 29, else as a
     * file in the public folder, which is then scanned. False when nothing was saved.
     */
    @JvmStatic
    fun saveToGallery(context: Context, path: String?): Boolean {
        // A null or empty path, a directory or a missing file returns false before any MIME
        // lookup.
        if (path.isNullOrEmpty() || !File(path).isFile) {
            return false
        }
        val source = File(path)
        try {
            // The extension is lowercased before the lookup, so "CLIP.MOV" looks up "mov". An
            // extension MimeTypeMap does not know falls back to "video/mp4".
            val mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(IOUtils.getExtension(path, false).lowercase()) ?: "video/mp4"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val values = ContentValues()
                values.put(MediaStore.Video.Media.DISPLAY_NAME, source.name)
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType)
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                values.put(MediaStore.Video.Media.IS_PENDING, 1)
                val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return false
                val out = resolver.openOutputStream(uri)
                // Without a stream, the inserted row is removed so no empty gallery entry is left.
                if (out == null) {
                    resolver.delete(uri, null, null)
                    return false
                }
                out.use { o -> source.inputStream().use { it.copyTo(o) } }
                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            } else {
                val dir = File(StorageCompat.getPublicPath(context) ?: return false)
                dir.mkdirs()
                // getAvailablePath picks a name not yet on disk, for example "clip (1).mp4" beside
                // an existing clip.mp4. This matters because copyTo without overwrite throws when
                // the target exists.
                val target = File(IOUtils.getAvailablePath(File(dir, source.name).absolutePath))
                source.copyTo(target)
                // The scan makes the gallery index the copied file; no completion callback is
                // passed.
                MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), arrayOf(mimeType), null)
            }
            return true
        } catch (e: Throwable) {
            Logger.e("FileSaveHelper", e.localizedMessage, e)
            return false
        }
    }
}
