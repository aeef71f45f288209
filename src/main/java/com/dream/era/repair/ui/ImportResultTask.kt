/*
 * Main-thread step that turns the copy result into a callback: onSuccess with the output file, or
 * onError with a fixed message, each with the file type.
 */
package com.dream.era.repair.ui

import java.io.File

internal class ImportResultTask(
    private val result: Boolean,
    private val callback: ToolsHelper.IImportCallback,
    private val outFile: File,
    private val fileType: String
) : Runnable {

    override fun run() {
        if (result) {
            callback.onSuccess(outFile, fileType)
        } else {
            callback.onError("copy file error", fileType)
        }
    }

}
