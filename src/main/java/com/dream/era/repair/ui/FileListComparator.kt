/*
 * Orders files newest first by last-modified time; if either file is null the pair counts as
 * equal.
 */
package com.dream.era.repair.ui

import java.io.File
import java.util.Comparator

internal class FileListComparator : Comparator<File> {
    override fun compare(o1: File?, o2: File?): Int {
        return if (o1 == null || o2 == null) {
            0
        } else o2.lastModified().compareTo(o1.lastModified())
    }

}
