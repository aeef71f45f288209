/*
 * Full-screen video player screen. onCreate sets up the window, binds views, looks up the
 * VideoInfo for the static filePath and finishes early when none is found, then wires the player
 * and seek-bar listeners. Playback starts once, on the first onResume, guarded by playbackStarted.
 * The top bar, bottom bar and centre panel show and hide together, hidden by one delayed task on a
 * main-looper Handler that play/pause, seeking and taps re-arm. finish() stops and releases the
 * player and its timer task, and onDestroy destroys the banner ad if one was created.
 */
package com.dream.era.repair.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.era.ad.api.api.IBannerAdApi;
import com.dream.era.ad.api.api.IDreamAdSDKApi;
import com.dream.era.ad.api.empty.EmptyBannerAd;
import com.dream.era.ad.api.manager.DependManager;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.repair.BaseActivity;
import com.dream.era.repair.R;
import com.dream.era.repair.ad.ADCodeUtils;
import com.dream.era.repair.ad.ADManager;
import com.dream.era.repair.ui.MarqueeTextView;
import com.dream.era.repair.ui.SaveLoadingDialog;
import com.dream.era.repair.ui.VideoDataHelper;
import com.dream.era.repair.ui.VideoInfo;
import com.dream.era.repair.ui.XBSurfaceView;
import com.dream.era.repair.utils.XBEventUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 详细播放界面
 */
public class XBSurfaceActivity extends BaseActivity implements View.OnClickListener {
    // 隐藏控制条默认时间
    private static final long DELAY_TIME_HIDE_CONTROL = 3000L;
    /**
     * Main-looper handler that runs the auto-hide task and carries progress updates onto the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 3000 ms delay by showControlsTemporarily, which removes any pending copy
     * first, so at most one hide is queued.
     */
    public final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };
    public XBSurfaceView videoView;
    // 文件路径
    public static String filePath;
    // 要播放的文件信息
    public VideoInfo videoInfo;
    // 顶部控制栏
    public LinearLayout topBar;
    // 底部控制栏
    public LinearLayout bottomBar;
    // 中间播放暂停控制按钮
    public ImageView playButton;
    // 中间整个控制面板
    public RelativeLayout controlPanel;
    public SeekBar seekBar;
    public TextView durationText;
    public TextView positionText;
    public MarqueeTextView titleText;
    // 控制面板显隐时的点击区域
    public RelativeLayout contentArea;
    public FrameLayout adContainer;
    // 是否已经显示了控制面板
    public volatile boolean controlsVisible;
    // 是否已经开始了播放
    public volatile boolean playbackStarted;

    /**
     * Stays null when ads are disabled; otherwise it falls back to EmptyBannerAd, so later code
     * only has to guard against null.
     */
    public IBannerAdApi bannerAd;

    /**
     * Formats a millisecond offset as mm:ss, or HH:mm:ss from one hour up, and turns negatives
     * into "00:00". The GMT zone keeps the epoch-based Date from being shifted by the device zone:
     * 65,000 ms gives "01:05" and 3,725,000 ms gives "01:02:05". HH is hour-of-day, so 25 hours
     * shows as "01:00:00".
     */
    public static String formatTime(XBSurfaceActivity context, long durationInMs) {
        String result;
        if (durationInMs < 0) {
            result = "00:00";
        } else {
            String format;
            if (durationInMs >= (60 * 60 * 1000L)) {
                format = "HH:mm:ss";
            } else {
                format = "mm:ss";
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            result = simpleDateFormat.format(new Date(durationInMs));
        }
        if (TextUtils.isEmpty(result)) {
            result = "00:00";
        }
        return result;
    }

    /**
     * Removing the pending task before reposting restarts the 3 s countdown, so an older post
     * cannot hide controls the user just revealed.
     */
    public final void showControlsTemporarily() {
        setControlsVisible(true);
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, DELAY_TIME_HIDE_CONTROL);
    }

    /**
     * Records the state in controlsVisible, which a tap on the content area reads to choose
     * between hiding and showing.
     */
    public final void setControlsVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        controlPanel.setVisibility(visibility);
        controlsVisible = show;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int defaultUiFlags;
        WindowManager.LayoutParams lp;
        Window window = getWindow();
        // Hides the status bar. The cutout and layout flags below only apply from API 28 up.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
        lp = window.getAttributes();
        // 安卓 9.0 后可以直接设置 窗口覆盖刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //设置页面全屏显示,窗口延伸到刘海区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The cutout mode only takes effect once the modified attributes are written back to
            // the window.
            window.setAttributes(lp);
            //布局延伸到状态栏下方
            defaultUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // LAYOUT_STABLE keeps the layout insets fixed while the system bars appear and
            // disappear.
            defaultUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(defaultUiFlags);
        }

        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_xb);

        contentArea = findViewById(R.id.surface_top);
        findViewById(R.id.iv_back).setOnClickListener(this);
        seekBar = findViewById(R.id.seekbar);
        durationText = findViewById(R.id.tv_duration);
        positionText = findViewById(R.id.tv_position);
        videoView = findViewById(R.id.surfaceview);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        playButton = findViewById(R.id.play_img);
        controlPanel = findViewById(R.id.control_panel);
        playButton.setOnClickListener(this);
        contentArea.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        adContainer = findViewById(R.id.fl_ad_container);

        // 初始化广告子控件
        if (ADManager.isEnableAD()) {
            IDreamAdSDKApi dreamAdSDKApi = DependManager.getInstance();
            if (dreamAdSDKApi != null) {
                bannerAd = dreamAdSDKApi.getBannerAdApi();
            }
            if (bannerAd == null) {
                bannerAd = new EmptyBannerAd();
            }
        }

        // Returns null when the path is missing or unusable. finish() then runs, but the rest of
        // onCreate still executes, so every view must already be bound above.
        videoInfo = VideoDataHelper.INSTANCE.getVideoInfo(filePath);
        if (videoInfo == null) {
            Logger.warn("XBSurfaceActivity", "initData() mFilePath为空，或者文件不存在，finish");
            XBToast.makeText(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.data_error)).show();
            // This goes through the overridden finish(), which tries to stop a player that never
            // started. Any exception there is caught and logged.
            finish();
        } else {
            // The URL is set again in onResume just before startPlayback.
            videoView.setUrl(filePath);
            titleText.setText(videoInfo.getTitle());
            if (ADManager.isEnableAD() && bannerAd != null) {
                bannerAd.showBanner(this, adContainer, ADCodeUtils.getADCodeImpl().getAppId());
            }
            new SaveLoadingDialog(this, UIUtils.getString(R.string.playing));
            Logger.d("XBSurfaceActivity", "initData() 正常视频播放；");
        }

        videoView.setOnVideoPlayingListener(new XBSurfaceView.OnVideoPlayingListener() {
            @Override
            public void onStarted() {
                // Selected state shows the "playing" look of the button.
                playButton.setSelected(true);
                showControlsTemporarily();
            }

            @Override
            public void onProgress(final int duration, final int position) {
                Logger.d("surface", "播放进度总时长" + duration + " 当前播放进度" + position);
                // Posted to the main-looper handler so the seek bar and label are updated on the
                // UI thread whatever thread reports progress.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The max is reset on every tick so it stays consistent with the duration
                        // passed here.
                        seekBar.setMax(duration);
                        seekBar.setProgress(position);
                        positionText.setText(formatTime(XBSurfaceActivity.this, position));
                    }
                });
            }

            @Override
            public void onPlayOver() {
                Logger.d("XBSurfaceActivity", "onPlayOver() 播放结束");
                playButton.setSelected(false);
            }

            @Override
            public void onVideoSizeChanged() {

            }

            @Override
            public void onDurationReady(int duration) {
                // Durations are in milliseconds, so the seek bar's range and progress are
                // milliseconds too.
                durationText.setText(formatTime(XBSurfaceActivity.this, duration));
                seekBar.setMax(duration);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek only happens when the finger is released. onProgressChanged ignores
                // drags, so the player is not seeked on every move.
                int seekTo = seekBar.getProgress();
                try {
                    videoView.mediaPlayer.seekTo(seekTo);
                } catch (Throwable t) {
                    Logger.e("XBSurfaceView", t.getLocalizedMessage(), t);
                }
                // The label is set at once rather than waiting for the next progress callback.
                positionText.setText(formatTime(XBSurfaceActivity.this, seekTo));
                showControlsTemporarily();
            }
        });

        XBEventUtils.reportVideoPlay("xb_show");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Starts playback only on the first resume. Later resumes leave the player in whatever
        // state the user left it.
        if (!playbackStarted) {
            playbackStarted = true;
            videoView.setUrl(filePath);
            videoView.startPlayback();
        }
    }

    @Override
    public final void finish() {
        // Cleanup runs after super.finish(), and failures are caught so the finish event is still
        // reported.
        super.finish();
        try {
            videoView.mediaPlayer.stop();
            videoView.mediaPlayer.release();
            // Stops the timer task, which presumably drives the onProgress callbacks.
            videoView.timerTask.stop();
        } catch (Throwable t) {
            Logger.error("XBSurfaceActivity", "finish() mXBSurfaceView.finishVideo() 异常了：" + t.getLocalizedMessage(), t);
        }
        XBEventUtils.reportVideoPlay("xb_finish");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.play_img) {
            // 切换播放与暂停
            try {
                // The playing flag is changed only after the player call succeeds. If the player
                // throws, the flag keeps its old value and the button reflects that.
                if (videoView.mediaPlayer.isPlaying()) {
                    videoView.mediaPlayer.pause();
                    videoView.playing = false;
                } else {
                    videoView.mediaPlayer.start();
                    videoView.playing = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            playButton.setSelected(videoView.playing);
            showControlsTemporarily();
            XBEventUtils.reportVideoPlay(videoView.playing ? "xb_playing" : "xb_pause");
        } else if (v.getId() == R.id.surface_top) {
            // Tapping the video area toggles the controls. Showing them again restarts the
            // auto-hide countdown.
            if (controlsVisible) {
                setControlsVisible(false);
            } else {
                showControlsTemporarily();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Null when ads were disabled in onCreate.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
