/*
 * Mutable record of one video's path, title, size, times and parent folder, filled by
 * VideoDataHelper and shown by VideoAdapter.
 */
package com.dream.era.repair.ui

data class VideoInfo(
    var title: String? = null,
    var pathName: String? = null,
    var totalTime: Long = 0,
    var addTime: Long = 0,
    var modifiedTime: Long = 0,
    var parentName: String? = null,
    var size: Long = 0,
    var mimeType: String? = null
)
