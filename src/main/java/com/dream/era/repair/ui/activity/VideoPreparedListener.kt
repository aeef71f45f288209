/*
 * Once the video is prepared, attaches the activity's media controller to its video view, anchored
 * on that view and driving its playback.
 */
package com.dream.era.repair.ui.activity

import android.media.MediaPlayer

class VideoPreparedListener(
    private val activity: VideoPreViewActivity
) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer?) {
        val controller = activity.mediaController
        controller.setAnchorView(activity.videoView)
        controller.setMediaPlayer(activity.videoView)
        activity.videoView.setMediaController(controller)
    }
}
