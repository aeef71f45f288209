package com.dream.era.repair.ui

import java.io.File
import java.io.FilenameFilter
import java.util.Locale

/**
 * Mode 0 keeps names ending in .mp4, .m4v, .mov or .3gp in any case, so "CLIP.MP4" passes. Any
 * other mode keeps the entries that are directories.
 */
class VideoFileFilter(val mode: Int) : FilenameFilter {

    override fun accept(dir: File, fileName: String): Boolean {
        when(mode) {
            0 -> {
                return fileName.lowercase(Locale.getDefault()).endsWith(".mp4") || fileName.lowercase(Locale.getDefault()).endsWith(".m4v") || fileName.lowercase(Locale.getDefault()).endsWith(".mov") || fileName.lowercase(Locale.getDefault()).endsWith(".3gp")
            }
            else -> {
                return File(dir, fileName).isDirectory()
            }
        }
    }

}
