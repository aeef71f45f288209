/*
 * Background job that copies the content at a Uri into a local file and reports the outcome on the
 * main thread. The copy streams through a 1024-byte buffer. Success or any failure is wrapped in
 * an ImportResultTask and posted to ToolsHelper's main-thread handler, which then calls the
 * callback.
 */
package com.dream.era.repair.ui

import android.app.Activity
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

internal class ImportFileTask(
    private val activity: Activity,
    private val uri: Uri,
    private val outFile: File,
    private val callback: ToolsHelper.IImportCallback,
    private val fileType: String
) : Runnable {

    override fun run() {
        var result = false
        try {
            // The !! turns a null descriptor into a NullPointerException, which the catch below
            // reports as a failed copy.
            activity.contentResolver.openFileDescriptor(uri, "r")!!.use { filePfd ->
                FileInputStream(filePfd.fileDescriptor).use { input ->
                    FileOutputStream(outFile).use { output ->
                        val data = ByteArray(1024)
                        while (true) {
                            val len = input.read(data)
                            // read returns -1 at end of stream, which ends the loop.
                            if (len > 0) {
                                output.write(data, 0, len)
                            } else {
                                break
                            }
                        }
                    }
                }
            }
            // Success is set only after all three closes return; any throw before that reports
            // failure, and each of the three is closed either way.
            result = true
        } catch (t: Throwable) {
            // Failures are only printed, and whatever was written to outFile is left in place.
            t.printStackTrace()
        }
        // Posting happens outside the try, so the callback is told on both success and failure.
        ToolsHelper.mainHandler.post(
            ImportResultTask(
                result,
                callback,
                outFile,
                fileType
            )
        )
    }

}
