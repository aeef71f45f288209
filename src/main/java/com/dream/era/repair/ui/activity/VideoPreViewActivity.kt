/*
 * Plays the video at the static videoUri in a VideoView and blocks screenshots and screen
 * recording. It saves the playback position in onPause and seeks back to it in onResume. On finish
 * it always sets RESULT_OK with an intent extra, and also sets it on the parent activity when
 * there is one.
 */
package com.dream.era.repair.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import com.dream.era.common.utils.Logger
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.R

class VideoPreViewActivity : BaseActivity() {
    companion object {
        var videoUri: Uri? = null
    }

    /**
     * Resolved on first access, so it must not be read before setContentView in onCreate.
     */
    val videoView: VideoView by lazy {
        findViewById(R.id.f_pre_view_video_view)
    }

    val mediaController: MediaController by lazy {
        MediaController(this)
    }

    /**
     * A value of -1 means no saved position. Pausing at 12500 ms makes onResume seek to 12500, and
     * a saved 0 is skipped because no seek is needed.
     */
    var seekPosition: Int = -1

    override fun finish() {
        Logger.d("VideoPreViewActivity", "finish() called;")

        val data = Intent()
        data.putExtra("test_key", "test_value")
        if (null == parent) {
            setResult(RESULT_OK, data)
        } else {
            parent.setResult(RESULT_OK, data)
        }
        setResult(RESULT_OK, data)

        super.finish()
    }

    val preparedListener: VideoPreparedListener =
        VideoPreparedListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // 禁止截屏和录屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pre_video_view)

        this.videoView.setOnPreparedListener(preparedListener)
        this.videoView.setVideoURI(videoUri)

        this.videoView.start()

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the prepared listener, which was built with this activity, before suspending
        // playback.
        this.videoView.setOnPreparedListener(null)
        this.videoView.suspend()
    }

    override fun onPause() {
        seekPosition = this.videoView.currentPosition
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val position = seekPosition
        if (0 < position) {
            this.videoView.seekTo(position)
        }
        seekPosition = -1
    }
}
