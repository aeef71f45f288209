/*
 * Builds a VideoInfo for a file path or content Uri string by combining file system data with
 * media metadata. The size comes from File.length. The time comes from the metadata date, or else
 * from the file's last-modified time. The duration is the metadata value in milliseconds. Metadata
 * failures are logged and the partly filled VideoInfo is still returned, and the retriever is
 * released in every case.
 */
package com.dream.era.repair.ui

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils

import com.dream.era.common.manager.CommonManager
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger

import java.io.File

object VideoDataHelper {
    private const val TAG = "VideoDataHelper"

    fun getVideoInfo(uri: String?): VideoInfo? {
        Logger.d(
            TAG,
            "getVideoInfoIgnoreError() called; mUri = $uri"
        )
        // Null or empty input returns null; any other string yields a VideoInfo, even if nothing
        // can be read.
        if (TextUtils.isEmpty(uri)) {
            return null
        }
        val videoInfo = VideoInfo()
        videoInfo.pathName = uri
        videoInfo.title = IOUtils.getFileName(uri, false)
        val file = File(uri)

        // For a content Uri or a missing file, File.length gives 0, so the size only reflects real
        // paths.
        videoInfo.size = file.length()

        var mediaMetadataRetriever: MediaMetadataRetriever? = null
        try {
            mediaMetadataRetriever = MediaMetadataRetriever()
            // A content Uri can only be opened through the resolver, not as a file path.
            if (uri!!.startsWith("content://")) {
                mediaMetadataRetriever.setDataSource(CommonManager.application, Uri.parse(uri))
            } else {
                mediaMetadataRetriever.setDataSource(uri)
            }
            var createTime =
                DateUtils.parseDate(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE))
            // A parsed date of zero or less falls back to the file's last-modified time, which
            // File gives as 0 for a content Uri or a missing path.
            if (createTime <= 0) {
                createTime = if (TextUtils.isEmpty(uri)) 0 else File(uri).lastModified()
            }

            // addTime and modifiedTime both get the same value.
            videoInfo.addTime = createTime
            videoInfo.modifiedTime = createTime
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            var durationLong = 0L
            // A non-numeric duration string is logged and leaves the duration at 0 instead of
            // aborting the rest.
            try {
                if (!TextUtils.isEmpty(duration)) {
                    durationLong = duration!!.toLong()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                Logger.e(TAG, t.localizedMessage + "；duration: " + duration, t)
            }
            videoInfo.totalTime = durationLong

        } catch (e: Exception) {
            // Errors from setDataSource or extraction end up here, and any fields not yet set keep
            // their defaults.
            Logger.i("TAG", "MediaMetadataRetriever exception $e")
        } finally {
            try {
                // The retriever is created first in the try, so it is non-null here unless its
                // constructor threw; release errors are logged, not rethrown.
                mediaMetadataRetriever!!.release()
            } catch (t: Throwable) {
                Logger.w(TAG, t.localizedMessage, t)
            }

        }
        return videoInfo
    }
}
