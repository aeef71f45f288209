/*
 * Drives the home activity as a user would, through Robolectric: it starts from the manifest's
 * launcher intent, answers the privacy dialog, picks a video, shares a video in from outside and
 * cancels a repair. Consent lives under key_privacy_agree in scr_config.prefs, so tests that skip
 * the dialog write that flag before starting the home. The home hands its chosen video to
 * PreparingActivity through the static pendingUri and pendingPath fields, and RepairingFragment
 * takes its files from static paths. Because those fields outlive a test, the tests that read them
 * reset them first or afterwards.
 */
package com.dream.era.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.repair.ui.PrivacyDialog;
import com.dream.era.repair.ui.activity.DeepLinkActivity;
import com.dream.era.repair.ui.activity.PreparingActivity;
import com.dream.era.repair.ui.activity.RepairingActivityTest;
import com.dream.era.repair.ui.fragment.ReadyFragment;
import com.dream.era.repair.ui.fragment.RepairingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Start, privacy consent, the home's picker and "open with". */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Drops any helper instance cached by an earlier test, so values it held do not carry
        // over.
        SharePrefHelper.instanceCache.clear();
        context = RuntimeEnvironment.getApplication();
        // The tests read the stored consent from this file and write it here, so it must match the
        // file the app uses.
        prefs = context.getSharedPreferences("scr_config.prefs", Context.MODE_PRIVATE);
    }

    /**
     * setup() runs create, start and resume. Idling the main looper then runs the work posted
     * during start, such as showing the consent dialog, before anything is checked.
     */
    private RepairActivity startHome(Intent intent) {
        Activity activity = Robolectric.buildActivity(RepairActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (RepairActivity) activity;
    }

    /**
     * Resolves the entry point from the manifest rather than naming the class, so these tests also
     * prove that the launcher activity is the home.
     */
    private Intent launcher() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(RepairActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    @Test
    public void firstStartAsksConsentAndAgreeingIsRemembered() {
        // No consent flag is stored yet, so this first start must open the privacy dialog over the
        // ready screen.
        RepairActivity home = startHome(launcher());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.repair_container) instanceof ReadyFragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        ((PrivacyDialog) dialog).agreeButton.performClick();
        // Agreeing must persist true, or the dialog would come back on every start.
        assertTrue(prefs.getBoolean("key_privacy_agree", false));
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // The latest dialog is still the first one, which shows the second start opened no new
        // consent dialog.
        startHome(launcher());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeingClosesTheHome() {
        RepairActivity home = startHome(launcher());
        ((PrivacyDialog) ShadowDialog.getLatestDialog()).disagreeButton.performClick();
        // Declining leaves the app unusable, so the home finishes itself.
        assertTrue(home.isFinishing());
    }

    @Test
    public void nextStepPicksTheBrokenVideo() {
        // commit() writes synchronously, so the flag is stored before the home reads it and no
        // dialog appears.
        prefs.edit().putBoolean("key_privacy_agree", true).commit();
        RepairActivity home = startHome(launcher());
        home.findViewById(R.id.btn_next_step).performClick();
        // Each call takes the next intent off the recorded queue, so a second call sees only later
        // starts.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        Uri uri = Uri.parse("content://media/external/video/media/7");
        // Acts as the picker returning RESULT_OK with the chosen video's uri.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(PreparingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The uri reaches PreparingActivity through its static field, not through the intent's
        // extras.
        assertEquals(uri, PreparingActivity.pendingUri);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_next_step).getVisibility());
    }

    @Test
    public void sharedVideoGoesThroughTheHomeToTheCheck() {
        prefs.edit().putBoolean("key_privacy_agree", true).commit();
        Uri uri = Uri.parse("content://com.example.files/movie.mp4");
        // setPackage limits resolution to this app, so the manifest's share filter must match a
        // video/mp4 SEND.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri)
                .setPackage(context.getPackageName());
        // The activity is resolved from the manifest, so this checks that DeepLinkActivity
        // declares the filter.
        ActivityInfo info = context.getPackageManager().resolveActivity(send, 0).activityInfo;
        Intent resolved = new Intent(send).setClassName(info.packageName, info.name);
        assertEquals(DeepLinkActivity.class.getName(), resolved.getComponent().getClassName());

        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, resolved).setup().get();
        // The deep-link activity only forwards: it has already finished and queued a start of the
        // home.
        assertTrue(deepLink.isFinishing());
        Intent entry = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(RepairActivity.class.getName(), entry.getComponent().getClassName());

        // Cleared first, so the check below proves this home start set the value from the
        // forwarded intent.
        PreparingActivity.pendingUri = null;
        RepairActivity home = startHome(entry);
        assertEquals(PreparingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uri, PreparingActivity.pendingUri);
        // A shared content uri arrives as a uri only; no file path is set.
        assertEquals(null, PreparingActivity.pendingPath);
    }

    @Test
    public void cancelOnTheRepairScreenReturnsToReady() throws Exception {
        prefs.edit().putBoolean("key_privacy_agree", true).commit();
        RepairActivity home = startHome(launcher());
        // Copies of the test videos give the fragment real files. The finally block resets both
        // static paths so later tests start without them.
        RepairingFragment.Companion.setSourcePath(RepairingActivityTest.copy("broken.mp4").getPath());
        RepairingFragment.Companion.setTargetPath(RepairingActivityTest.copy("healthy.mp4").getPath());
        try {
            RepairingFragment repairing = new RepairingFragment();
            // commitNow applies the replace at once, so the fragment's view exists before cancel
            // is clicked.
            home.getSupportFragmentManager().beginTransaction().replace(R.id.repair_container, repairing).commitNow();
            repairing.getRootView().findViewById(R.id.tv_cancel).performClick();
            // Runs the work the cancel click posted, which swaps the ready fragment back in.
            ShadowLooper.idleMainLooper();
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.repair_container) instanceof ReadyFragment);
            // Cancelling must also release the repair fragment, not just leave the screen.
            assertTrue(repairing.getReleased());
        } finally {
            RepairingFragment.Companion.setSourcePath(null);
            RepairingFragment.Companion.setTargetPath(null);
        }
    }
}
