/*
 * Robolectric tests that start RepairingActivity the way ReadyActivity's "repair" does, then check
 * which activity it opens next. Each test copies MP4 resources into the app's files directory and
 * passes the paths through RepairingActivity's Companion. It then builds the activity and, when
 * asked to wait, runs the main looper until the activity finishes. One test checks that a
 * successful repair leads to FinishActivity and that a second run on the same pair reuses the
 * output file. The other checks that a failed repair deletes the output and returns to
 * ReadyActivity with a toast.
 */
package com.dream.era.repair.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import com.dream.era.repair.R;
import com.dream.era.repair.utils.HashUtils;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepairingActivityTest {

  /**
   * Copies the classpath resource /repair/<name> into the app's files directory, replacing any
   * file left by an earlier test.
   */
  public static File copy(String name) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    try (InputStream in = RepairingActivityTest.class.getResourceAsStream("/repair/" + name)) {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return file;
  }

  /** Starts RepairingActivity as ReadyActivity's "repair" does and waits for it to finish. */
  private static Intent repair(File source, File reference, boolean wait) throws Exception {
    // The Companion values are shared by every RepairingActivity instance, so all three are set on
    // each call, including clearing the URI.
    RepairingActivity.Companion.setSourcePath(source.getPath());
    RepairingActivity.Companion.setImportedPath(reference.getPath());
    RepairingActivity.Companion.setSourceUri(null);
    RepairingActivity activity = Robolectric.buildActivity(RepairingActivity.class).setup().get();
    // When wait is false the loop body never runs, so the activity must already be finishing after
    // setup(). The timeout is 20000 ms, checked with 20 ms sleeps that let background work
    // progress between looper runs.
    for (long end = System.currentTimeMillis() + 20000; wait && !activity.isFinishing()
        && System.currentTimeMillis() < end; Thread.sleep(20)) {
      ShadowLooper.idleMainLooper();
    }
    assertTrue(activity.isFinishing());
    assertTrue(!wait || !activity.getRepairing());
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void repairEndsOnFinishPageAndTheSamePairGoesStraightThere() throws Exception {
    File broken = copy("broken.mp4");
    File healthy = copy("healthy.mp4");
    Intent next = repair(broken, healthy, true);
    assertEquals(FinishActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(broken.getPath(), FinishActivity.fileName);
    assertEquals(healthy.getPath(), FinishActivity.filePath);
    File output = new File(FinishActivity.tempPath);
    assertTrue(output.length() > 0);

    FinishActivity.tempPath = null;
    long written = output.lastModified();
    next = repair(broken, healthy, false);
    assertEquals(FinishActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(output.getPath(), FinishActivity.tempPath);
    assertEquals(written, output.lastModified());
  }

  @Test
  public void failedRepairRemovesOutputAndReturnsToReady() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File source = new File(app.getFilesDir(), "zeros.mp4");
    // 64 zero bytes are not a playable MP4, so the repair is expected to fail.
    Files.write(source.toPath(), new byte[64]);
    File reference = copy("healthy.mp4");
    File output = new File(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "cache"),
        HashUtils.hash(source.getPath() + reference.getPath()));
    output.getParentFile().mkdirs();
    Files.write(output.toPath(), new byte[8]);
    Intent next = repair(source, reference, true);
    assertEquals(ReadyActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(source.getPath(), ReadyActivity.Companion.getTitle());
    assertEquals(app.getString(R.string.repair_failed_message), ShadowToast.getTextOfLatestToast());
    assertFalse(output.exists());
  }
}
