package com.dream.era.repair.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class E1ScratchTest {
  private static File copy(String name) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    try (InputStream in = E1ScratchTest.class.getResourceAsStream("/repair/" + name)) {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return file;
  }

  @Test
  public void fromReady() throws Exception {
    File broken = copy("broken.mp4");
    File healthy = copy("healthy.mp4");
    File movies = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    ShadowStatFs.registerStats(movies, 1000000, 1000000, 1000000);
    ReadyActivity.Companion.setTitle(broken.getPath());
    ReadyActivity.Companion.setFilePath(healthy.getPath());
    ReadyActivity.Companion.setRestoreLastPath(false);
    ReadyActivity ready = Robolectric.buildActivity(ReadyActivity.class).setup().get();
    ready.findViewById(com.dream.era.repair.R.id.f_video_ready_layout_repair).performClick();
    Intent next = shadowOf(ready).getNextStartedActivity();
    System.out.println("E1 next: " + next);
    Activity rep = Robolectric.buildActivity(RepairingActivity.class, next).setup().get();
    for (long end = System.currentTimeMillis() + 20000; !rep.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
      ShadowLooper.idleMainLooper();
    }
    System.out.println("E1 finish: " + shadowOf(rep).getNextStartedActivity() + " temp " + FinishActivity.tempPath);
    Files.copy(new File(FinishActivity.tempPath).toPath(), new File("/tmp/e1data/app-out.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
