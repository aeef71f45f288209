/*
 * Forwards a row click with its VideoInfo to whatever item listener the adapter holds at click
 * time, and does nothing if there is none.
 */
package com.dream.era.repair.ui

import android.view.View

internal class VideoItemClickListener(
    private val adapter: VideoAdapter,
    private val info: VideoInfo,
    position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.itemClickListener?.onItemClick(info)
    }

}
