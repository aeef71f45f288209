/*
 * Checks three things. The ad switches in ADManager follow the remote config string in
 * UMADSettingsManager, its local flag and the user's VIP state. The player shows a banner only
 * when ads are on. Analytics events arrive with the expected params, read back from the log
 * through SentEvents. The tests change shared singletons directly, so restore() puts the config,
 * flag and VIP state back after each test.
 */
package com.dream.era.repair.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.global.api.GlobalSDK;
import com.dream.era.global.api.model.SettingsData;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.utils.EventUtils;
import com.dream.era.repair.AnalyticsHelper;
import com.dream.era.repair.SentEvents;
import com.dream.era.repair.settings.UMADSettingsManager;
import com.dream.era.repair.ui.activity.PreparingActivity;
import com.dream.era.repair.ui.activity.PreparingRouteRunnable;
import com.dream.era.repair.ui.activity.XBSurfaceActivity;
import com.dream.era.repair.utils.XBEventUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import kotlin.jvm.internal.Ref;

/**
 * Remote config drives the ad switches; events reach the analytics SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {

    /**
     * The config that turns every switch on. With an empty config, getConfig returns exactly this
     * string.
     */
    private static final String AD_CONFIG =
            "{\"enable_ad\":true,\"enable_ad_for_splash\":true,\"enable_ad_for_tools\":true}";

    @After
    public void restore() {
        // These singletons outlive a test, so any config, flag or VIP state left here would change
        // later tests.
        UMADSettingsManager ads = UMADSettingsManager.getInstance();
        ads.adEnabled = true;
        ads.config = "";
        setVip(false);
    }

    /**
     * VIP sets both a non-empty token and settings data with 30 surplus days, and the VIP case
     * below checks that GlobalSDK.isVip is then true. Non-VIP clears both.
     */
    private static void setVip(boolean vip) {
        SharePrefHelper.getInstance().putString("key_weixin_token", vip ? "token" : "");
        SettingsData data = new SettingsData();
        data.mSurplusDays = 30;
        SettingsManager.getInstance().settingsData = vip ? data : null;
    }

    /**
     * The switches are computed from these two fields together.
     */
    private static void useConfig(String config, boolean localFlag) {
        UMADSettingsManager ads = UMADSettingsManager.getInstance();
        ads.config = config;
        ads.adEnabled = localFlag;
    }

    @Test
    public void adSwitchesFollowRemoteConfig() {
        // An empty config falls back to the default string, which enables all three switches.
        useConfig("", true);
        assertEquals(AD_CONFIG, UMADSettingsManager.getInstance().getConfig());
        assertTrue(ADManager.isEnableAD());
        assertTrue(ADManager.isEnableADForSplash());
        assertTrue(ADManager.isEnableADForTools());

        // A missing page key falls back to the local flag, not to enable_ad.
        useConfig("{\"enable_ad\":true,\"enable_ad_for_tools\":true}", false);
        assertTrue(ADManager.isEnableAD());
        assertFalse(ADManager.isEnableADForSplash());
        assertTrue(ADManager.isEnableADForTools());

        // enable_ad false turns the splash switch off even though the splash key itself is true.
        useConfig("{\"enable_ad\":false,\"enable_ad_for_splash\":true}", true);
        assertFalse(ADManager.isEnableAD());
        assertFalse(ADManager.isEnableADForSplash());

        // A malformed value keeps the local flag.
        useConfig("not json", false);
        // Both local values are tried with the same bad input, so the result is shown to follow
        // the flag rather than being a fixed default.
        assertFalse(ADManager.isEnableAD());
        useConfig("not json", true);
        assertTrue(ADManager.isEnableAD());

        useConfig(AD_CONFIG, true);
        setVip(true);
        assertTrue(GlobalSDK.isVip());
        // VIP turns ads off even though both the config and the local flag enable them.
        assertFalse(ADManager.isEnableAD());
        assertFalse(ADManager.isEnableADForTools());
    }

    /**
     * The 64 zero bytes only give the player a real file. The shadowed retriever and media player
     * report a 5000 ms duration, so playback prepares without decoding. The path reaches the
     * activity through the static filePath.
     */
    private static XBSurfaceActivity startPlayer() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "played.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        XBSurfaceActivity.filePath = path;
        XBSurfaceActivity activity = Robolectric.buildActivity(XBSurfaceActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void playerShowsBannerOnlyWhenAdsAreOn() throws Exception {
        useConfig(AD_CONFIG, true);
        XBSurfaceActivity activity = startPlayer();
        // One child in the ad container means the banner was added; none means it was not.
        assertEquals(1, activity.adContainer.getChildCount());

        useConfig("{\"enable_ad\":false}", true);
        activity = startPlayer();
        assertEquals(0, activity.adContainer.getChildCount());
    }

    /**
     * Returns the most recent event of that name and fails with the name if none was logged.
     */
    private static JSONObject lastEvent(String name) {
        List<JSONObject> events = SentEvents.named(name);
        assertFalse("no event " + name, events.isEmpty());
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsReachAnalytics() throws Exception {
        // Set before startRepair, yet the start event reports an empty err_name, so starting a
        // repair clears the name left by the previous session.
        AnalyticsHelper.INSTANCE.setErrName("old.mp4");
        // The session id is checked to be at least this time, so it is taken from the clock in
        // milliseconds.
        long before = System.currentTimeMillis();
        AnalyticsHelper.INSTANCE.startRepair("share");
        JSONObject start = lastEvent("repair_start");
        assertEquals("share", start.opt("err_from"));
        assertEquals("", start.opt("err_name"));
        // At the start the user has not answered yet, so the result is reported as -1.
        assertEquals(-1, start.opt("user_confirm_result"));
        assertEquals(0, start.opt("is_vip"));
        // A millisecond timestamp is too large for an int, so the JSON parser returns it as a
        // Long.
        assertTrue((Long) start.opt("repair_session_id") >= before);

        // The check's route reports with the session and what the screens set.
        AnalyticsHelper.INSTANCE.setErrName("broken.mp4");
        AnalyticsHelper.INSTANCE.setErrSize(1234L);
        // Runs the check's route directly with empty refs: the int state starts at 0 and the
        // string ref holds null. That route reports the video as not broken.
        PreparingActivity preparing = Robolectric.buildActivity(PreparingActivity.class).setup().get();
        Ref.IntRef state = new Ref.IntRef();
        new PreparingRouteRunnable(state, preparing, new Ref.ObjectRef<String>()).run();
        JSONObject route = lastEvent("repair_not_broken");
        // The route event carries the session id created by startRepair, tying both events to one
        // repair.
        assertEquals(start.opt("repair_session_id"), route.opt("repair_session_id"));
        assertEquals("broken.mp4", route.opt("err_name"));
        // The long 1234L comes back from the logged JSON as an Integer, because the parser picks
        // int for values that fit.
        assertEquals(1234, route.opt("err_size"));
        assertEquals(1, route.opt("err_is_not_broken"));

        // A key without a value is left out; the rest of the event is sent.
        Bundle withNull = new Bundle();
        withNull.putString("note", null);
        withNull.putInt("count", 2);
        AnalyticsHelper.reportEvent("null_value_event", withNull);
        // The null-valued note is dropped without losing count.
        assertEquals(2, lastEvent("null_value_event").opt("count"));

        XBEventUtils.reportVideoPlay("play");
        assertEquals("play", lastEvent("xb_video_play").opt("xb_type"));

        // The global SDK's own events reach the analytics SDK through the app's config.
        EventUtils.reportVipActivityShow("finish_page");
        assertEquals("finish_page", lastEvent("vip_activity_show_event").opt("enter_From"));
        // The global SDK sends is_vip as the string "0", whereas the app's own repair_start event
        // sends the number 0.
        assertEquals("0", lastEvent("vip_activity_show_event").opt("is_vip"));
    }
}
