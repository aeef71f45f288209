/*
 * Robolectric tests cover ConfirmDialog and IOUtils.getAvailablePath. The dialog tests swap
 * CommonManager.commonConfig for one carrying the button names, build a real Activity, and count
 * callback calls in fields. The original config is put back after each test. The path test works
 * in a temporary folder and creates files so that names are taken in turn.
 */
package com.dream.era.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.IOUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
  /**
   * Each test gets a fresh folder, which is deleted after it.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * JUnit builds a new instance for each test, so this holds the config as it was before that
   * test.
   */
  private final CommonConfig saved = CommonManager.commonConfig;
  private int confirms;
  private int cancels;

  @After
  public void restore() {
    CommonManager.commonConfig = saved;
  }

  private ConfirmDialog show(String confirmName, String cancelName) {
    // The button names come from this global config, not from the dialog's constructor.
    CommonManager.commonConfig = new CommonConfig(false, confirmName, cancelName);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ConfirmDialog dialog = new ConfirmDialog(activity, "T", "M", new ICallback() {
      @Override public void onConfirm() { confirms++; }
      @Override public void onCancel() { cancels++; }
    });
    dialog.show();
    // Runs the work posted to the main looper, so the dialog is shown and its views are filled
    // before the asserts.
    ShadowLooper.idleMainLooper();
    return dialog;
  }

  @Test
  public void confirmDialogNamesButtonsAndReports() {
    ConfirmDialog dialog = show("Repair", "Later");
    assertEquals("Repair", dialog.confirmButton.getText().toString());
    assertEquals("Later", dialog.cancelButton.getText().toString());
    assertEquals("M", dialog.messageView.getText().toString());
    dialog.cancelButton.performClick();
    assertEquals(1, cancels);
    assertEquals(0, confirms);
    assertFalse(dialog.isShowing());

    // The asserts pin the fallbacks: an empty or null name shows "confirm" or "cancel".
    dialog = show("", null);
    assertEquals("confirm", dialog.confirmButton.getText().toString());
    assertEquals("cancel", dialog.cancelButton.getText().toString());
    dialog.confirmButton.performClick();
    assertFalse(dialog.isShowing());
    assertEquals(1, confirms);
  }

  @Test
  public void debouncedConfirmDropsQuickSecondClick() {
    ConfirmDialog dialog = show("OK", "No");
    dialog.confirmButton.performClick();
    // The second click arrives at the same clock time, so it is dropped.
    dialog.confirmButton.performClick();
    assertEquals(1, confirms);
    // Advancing the main looper's clock by 600 ms ends the debounce window, so the next click
    // counts again.
    ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    dialog.confirmButton.performClick();
    assertEquals(2, confirms);
  }

  @Test
  public void availablePathSkipsTakenNames() throws Exception {
    File dir = tmp.getRoot();
    String free = new File(dir, "clip.mp4").getAbsolutePath();
    assertEquals(free, IOUtils.getAvailablePath(free));
    assertTrue(new File(free).createNewFile());
    String first = IOUtils.getAvailablePath(free);
    // The first taken name yields the " (1)" variant before the extension.
    assertEquals(new File(dir, "clip (1).mp4").getAbsolutePath(), first);
    assertTrue(new File(first).createNewFile());
    String second = IOUtils.getAvailablePath(free);
    // With "(1)" now taken too, the next call returns a different name, "clip (2).mp4", that is
    // not yet on disk.
    assertNotEquals(first, second);
    assertFalse(new File(second).exists());
    assertEquals("clip (2).mp4", IOUtils.getFileName(second, true));
  }
}
