/*
 * Plays the video at url on this SurfaceView with one MediaPlayer, resizes the view to the video's
 * aspect ratio once it is prepared, and reports progress to an OnVideoPlayingListener. The surface
 * callback attaches the player to the surface. startPlayback prepares the player asynchronously;
 * on prepare it resizes, starts, applies any pending speed, starts timerTask, then fires
 * onDurationReady and onStarted. After that onTimerTick reports duration and position on each
 * tick. Errors and completion clear prepared, and timerTask stops on an error or when the surface
 * is destroyed.
 */
package com.dream.era.repair.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dream.era.common.utils.Logger;
import com.dream.era.repair.utils.TimerTaskUtil;

public class XBSurfaceView extends SurfaceView implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, TimerTaskUtil.ITimerTaskListener{

	/**
	 * Playback rate, where 1 is normal speed; a value set before prepare is kept here and applied
	 * in onPrepared.
	 */
	public float playSpeed = 1;

	public interface OnVideoPlayingListener {

		void onStarted();

		void onProgress(int totalTime, int progressTime);

		void onVideoSizeChanged();

		void onPlayOver();

		void onDurationReady(int duration);
	}

	public final SurfaceHolder surfaceHolder;

	public final MediaPlayer mediaPlayer = new MediaPlayer();

	public String url; // 播放地址

	public OnVideoPlayingListener playingListener;

	/**
	 * True from the end of onPrepared until completion or an error.
	 */
	public boolean prepared;

	// Whether playback runs, as last set by the player's play/pause button.
	public boolean playing;

	/**
	 * The view and video sizes are read in onPrepared to compute the fitted layout size.
	 */
	public float viewWidth, viewHeight;
	public float videoWidth, videoHeight;
	public final TimerTaskUtil timerTask;


	/**
	 * The context must be an Activity, since it is cast to one here.
	 */
	public XBSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        this.surfaceHolder.addCallback(this);//为当前View添加回调函数
        this.mediaPlayer.setOnErrorListener(this);//设置MediaPlayer异常监听
        this.mediaPlayer.setOnCompletionListener(this);//设置MediaPlayer播放完毕监听
        this.mediaPlayer.setOnVideoSizeChangedListener(this);//设置MediaPlayer视频大小改变的监听
        // Ticks arrive in onTimerTick; the task is started in onPrepared and stopped on an error
        // or when the surface is destroyed.
        this.timerTask = new TimerTaskUtil(1000L,this);


    }


    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Binds the player's video output to this view's surface; until this runs the video
			// has nowhere to draw.
			mediaPlayer.setDisplay(surfaceHolder);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		timerTask.stop();

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		timerTask.stop();
		prepared = false;
		// Returning false lets MediaPlayer go on to call onCompletion, so the listener still gets
		// onPlayOver.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		prepared = false;
		// Requires playingListener to be set, since it is called here without a null check.
		playingListener.onPlayOver();
	}


	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mp.getVideoWidth();
		mp.getVideoHeight();
		if (playingListener != null) {
			playingListener.onVideoSizeChanged();
		}
	}

	/**
	 * 开始播放
	 */
	public final void startPlayback() {
		// url must be set through setUrl before this runs, because setDataSource reads it.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							videoWidth = mp.getVideoWidth();
							videoHeight = mp.getVideoHeight();
							viewWidth = getWidth();
							viewHeight = getHeight();
							// Fits the video inside the view and keeps its aspect ratio: for a
							// 1080x1920 view and a 1920x1080 video, scale = min(0.5625, 1.78) =
							// 0.5625, which gives 1080x607.5, cast to 1080x607.
							float scale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
							float width = videoWidth * scale;
							float height = videoHeight * scale;
							ViewGroup.LayoutParams params = getLayoutParams();
							params.width = (int)width;
							params.height = (int)height;
							setLayoutParams(params);
							mp.start();
							// A speed set before the player was prepared takes effect now.
							if (playSpeed != 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								try {
									mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(playSpeed));
								} catch (Throwable e) {
									Logger.e("XBSurfaceView", e.getLocalizedMessage(), e);
								}
							}
							// Duration is sent before timerTask starts, so onDurationReady comes
							// before the first onProgress, and prepared is set before onStarted.
							playingListener.onDurationReady(mp.getDuration());
							timerTask.start();// 启动计时器
							prepared = true;
							playingListener.onStarted();
						}
					});
		} catch (Throwable e) {
			Logger.logException("XBSurfaceView", e.getLocalizedMessage(), e);
			// The listener hears of it as of any player error: playback has ended.
			onCompletion(mediaPlayer);
		}
    }

	public float getPlaySpeed() {
		return this.playSpeed;
	}

	public void setOnVideoPlayingListener(
			final OnVideoPlayingListener playingListener) {
		this.playingListener = playingListener;
	}

	public void setPlaySpeed(float speed) {
		// Zero, negative or unchanged speeds are ignored; the change reaches the player only on
		// API 23 (M) and up, and on older versions only the field changes.
		if (speed <= 0) return;
		if (this.playSpeed == speed) return;
		this.playSpeed = speed;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playSpeed));
				} else {
					mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playSpeed));
					// The player is paused after the speed change so that a player that was not
					// playing stays paused.
					mediaPlayer.pause();
				}

			} catch (Throwable e) {
				Logger.e("XBSurfaceView", e.getLocalizedMessage(), e);
			}
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void onTimerTick() {
		// Sends total and current position in milliseconds; a failure is logged and does not stop
		// later ticks.
		if (this.playingListener != null && mediaPlayer != null) {
			try {
				this.playingListener.onProgress(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
			} catch (Throwable e) {
				Logger.logException("XBSurfaceView", e.getLocalizedMessage(), e);
			}
		}
	}
}
