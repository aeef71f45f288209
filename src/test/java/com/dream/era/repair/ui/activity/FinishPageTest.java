/*
 * Tests each action on the finish page. setUp writes known bytes as the repair's temp result and
 * fills FinishActivity's static fields before building it: name, reference path, temp path and
 * duration. Saving moves the temp file to Movies/output/<name>-fixed.mp4 in external files and
 * copies it into the gallery through MediaStore. Other tests cover sharing through the
 * FileProvider, the first free restart, the preview and rating dialogs, and the folder list, which
 * plays only for members. Membership is checked against a local AccountServer.
 */
package com.dream.era.repair.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.global.cn.AccountVipTest;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.ui.VIPActivity2;
import com.dream.era.repair.R;
import com.dream.era.repair.ui.PraiseDialog;
import com.dream.era.repair.ui.dialog.ConfirmFixedDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The finish page: save, share, restart, preview and rating, folder and player. */
@RunWith(RobolectricTestRunner.class)
public class FinishPageTest {
    /**
     * Known bytes, so the copy written to the gallery can be compared exactly.
     */
    private static final byte[] VIDEO = "repaired-video-bytes".getBytes(StandardCharsets.UTF_8);
    private Application app;
    private File temp;
    private File output;
    private FinishActivity activity;

    @Before
    public void setUp() throws Exception {
        // Drops cached helper instances so the free restart and other stored state start fresh in
        // each test.
        SharePrefHelper.instanceCache.clear();
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "in");
        dir.mkdirs();
        temp = new File(dir, "repair.tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(VIDEO);
        }
        // The output name comes from this name: VID_1.mp4 becomes VID_1-fixed.mp4.
        FinishActivity.fileName = new File(dir, "VID_1.mp4").getPath();
        FinishActivity.filePath = new File(dir, "REF_1.mp4").getPath();
        FinishActivity.tempPath = temp.getPath();
        // 65432 ms is shown as 01:05.432: 65 s is 1 min 5 s, plus 432 ms.
        FinishActivity.duration = 65432L;
        // Where saving and sharing are expected to place the renamed file.
        output = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "output/VID_1-fixed.mp4");
        activity = Robolectric.buildActivity(FinishActivity.class).setup().get();
    }

    /**
     * Idles after the click so work the click posted has run.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Read from the application, so starts from the activity, its dialogs or the app context are
     * all seen. Each call removes the intent it returns and gives null when there is none.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so that main-thread callbacks from
     * background work can run. It then asserts, so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void saveWithPermissionRenamesAndCopiesToGallery() throws Exception {
        assertEquals("Repair time: 01:05.432", ((TextView) activity.findViewById(R.id.t_finish_duration)).getText());
        // Granted in advance so saving goes ahead without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        ShadowContentResolver resolver = Shadow.extract(app.getContentResolver());
        // Registers the uri that the video insert is expected to return, so the bytes copied to
        // the gallery land in this stream.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), gallery);

        click(R.id.ll_save);
        String saved = app.getString(R.string.save_success);
        // Saving finishes asynchronously; the success toast marks the end.
        await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(output.isFile());
        // The temp file is gone, so it was moved into the output folder, not copied.
        assertFalse(temp.exists());
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals("VID_1-fixed.mp4",
                resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals(new String(VIDEO, StandardCharsets.UTF_8), gallery.toString("UTF-8"));
    }

    @Test
    public void saveDeniedShowsDialogAndSavesNothing() {
        // Without the permission, saving requests it first. The test then answers that request
        // with a denial.
        click(R.id.ll_save);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message names the video permission followed by a full-width semicolon, placed into
        // the dialog's format.
        String expected = app.getString(R.string.permission_dialog_format, app.getString(R.string.permission_video) + "；");
        assertEquals(expected, shadowOf(dialog).getMessage().toString());
        // A denial leaves everything as it was: the temp file stays and nothing is written or
        // inserted.
        assertTrue(temp.exists());
        assertFalse(output.exists());
        assertTrue(((ShadowContentResolver) Shadow.extract(app.getContentResolver())).getInsertStatements().isEmpty());
    }

    @Test
    public void shareSendsContentUriOfOutput() {
        click(R.id.ll_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The app's FileProvider authority, so the receiving app can read the file.
        assertEquals("com.dream.era.repair.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/output/VID_1-fixed.mp4"));
        // Sharing also produces the output file, even without a prior save.
        assertTrue(output.isFile());
    }

    @Test
    public void restartIsFreeOnceThenOpensVipPage() {
        click(R.id.ll_restart);
        assertEquals(ReadyActivity.class.getName(), next().getComponent().getClassName());
        // Restart opens the ready screen and asks it to restore the last path.
        assertTrue(ReadyActivity.Companion.getRestoreLastPath());

        click(R.id.ll_restart);
        // The free restart is used up, so the second tap opens the VIP page.
        assertEquals(VIPActivity2.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void previewBackAsksFixedThenYesRatesInSystemStore() {
        click(R.id.ll_preview);
        Intent previewIntent = next();
        assertEquals(VideoPreViewActivity.class.getName(), previewIntent.getComponent().getClassName());
        VideoPreViewActivity preview = Robolectric.buildActivity(VideoPreViewActivity.class, previewIntent).setup().get();
        preview.finish(); // back; Robolectric's onBackPressed does not reach the subclass's finish()
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Hands the preview's result back to the finish page, as returning from it would.
        shadowOf(activity).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        ShadowLooper.idleMainLooper();

        Dialog fixed = ShadowDialog.getLatestDialog();
        assertTrue(fixed instanceof ConfirmFixedDialog && fixed.isShowing());
        // The right button of the confirm dialog leads on to the rating dialog.
        fixed.findViewById(R.id.btn_right).performClick();
        Dialog praise = ShadowDialog.getLatestDialog();
        assertTrue(praise instanceof PraiseDialog && praise.isShowing());

        // A store app that resolves the market uri is registered, so the rating click has an
        // activity to open.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.example.store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        praise.findViewById(R.id.tv_enjoy).performClick();
        Intent opened = next();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(market.getData(), opened.getData());
        // Rating closes the dialog after opening the store.
        assertFalse(praise.isShowing());
    }

    @Test
    public void folderPlaysForMembersOnlyInPlayerThatShowsDurationAndHidesControls() throws Exception {
        // A file already in the output folder gives the folder list an item to click.
        File video = new File(output.getParentFile(), "VID_0-fixed.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(VIDEO);
        }
        // A 5000 ms duration lets the player prepare and show its time without decoding.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(R.id.ll_folder);
        // A non-member tapping the first item gets the VIP page and nothing else; the null check
        // proves no player was started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(VIPActivity2.class.getName(), next().getComponent().getClassName());
        assertNull(next());

        AccountServer server = new AccountServer();
        // start(0) takes a free port, and the network manager is pointed at this local server.
        NetWorKManager.baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        try {
            // Logs in, marks the first order paid and refreshes settings, then waits until the
            // user is a member. The finally block clears settings and stops the server so
            // membership does not reach other tests.
            AccountVipTest.login("auth-code-folder");
            server.markPaid(AccountVipTest.order(1));
            SettingsManager.getInstance().refreshSettings(null);
            await(() -> SettingsManager.getInstance().isVip());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        } finally {
            SettingsManager.getInstance().clearSettings(null);
            server.stop();
        }
        Intent play = next();
        assertEquals(XBSurfaceActivity.class.getName(), play.getComponent().getClassName());

        ActivityController<XBSurfaceActivity> controller = Robolectric.buildActivity(XBSurfaceActivity.class, play).setup();
        XBSurfaceActivity player = controller.get();
        ShadowLooper.idleMainLooper();
        // 5000 ms is shown as 00:05.
        assertEquals("00:05", player.durationText.getText().toString());
        assertTrue(player.playButton.isSelected());
        assertEquals(View.VISIBLE, player.bottomBar.getVisibility());
        // The controls are still shown at 2.9 s and hidden by 3.1 s, so they hide between those
        // times after playback starts.
        ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, player.topBar.getVisibility());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, player.topBar.getVisibility());
        assertEquals(View.GONE, player.controlPanel.getVisibility());
        player.finish();
    }
}
