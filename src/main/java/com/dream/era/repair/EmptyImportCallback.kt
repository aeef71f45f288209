package com.dream.era.repair

import com.dream.era.repair.ui.ToolsHelper
import java.io.File

/**
 * Both callbacks are empty, so import results passed here are ignored.
 */
class EmptyImportCallback : ToolsHelper.IImportCallback {
    /**
     * 解析成功时回调
     *
     * @param file 解析得到的文件
     */
    override fun onSuccess(file: File?, fileType: String) {
    }

    /**
     * 解析失败回调
     *
     * @param name 文件名
     * @param fileType 文件类型
     */
    override fun onError(name: String?, fileType: String) {
    }
}
