/*
 * Launches the manifest's launcher activity as a tap on its icon would and checks that it is the
 * home. It then collects the visible texts of the window and of any showing dialog. Both are drawn
 * into target/start.png and the texts are printed. The fixed 360x640dp xhdpi qualifiers and native
 * graphics mode give real pixels at a known size.
 */
package com.dream.era.repair;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the host starts the manifest's launcher activity as a user's tap would, writes a PNG of the first
 * screen to target/start.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

  @Test
  public void launcherShowsHome() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // Class.forName returns Class<?>, so the cast is needed to pass the class to buildActivity.
    @SuppressWarnings("unchecked")
    Class<? extends Activity> launcher =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Lets work posted during start run, such as a dialog being shown, before the screen is read.
    ShadowLooper.idleMainLooper();
    assertTrue(activity instanceof RepairActivity);

    View root = activity.getWindow().getDecorView();
    List<String> texts = new ArrayList<>();
    collectTexts(root, texts);
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Only a dialog still showing counts; a dismissed one would add texts the user no longer sees.
    View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    if (dialogRoot != null) {
      collectTexts(dialogRoot, texts);
    }
    // An empty list would mean nothing visible was drawn at all.
    assertTrue(!texts.isEmpty());

    // The decor view is laid out at the configured screen, so at xhdpi's 2x density 360x640dp
    // gives a 720x1280 bitmap.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    if (dialogRoot != null) {
      int width = Math.min(dialogRoot.getWidth(), root.getWidth());
      // Dims the screen behind the dialog with translucent black, as a dialog's scrim would.
      canvas.drawColor(0x66000000);
      // Centres the dialog. For example, a 600 px wide dialog on a 720 px screen is shifted (720 -
      // 600) / 2 = 60 px. The clamped width keeps the horizontal shift from going negative.
      canvas.translate((root.getWidth() - width) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
      dialogRoot.draw(canvas);
    }
    File png = new File("target/start.png");
    // try-with-resources closes the stream even if compress fails. The target directory must
    // already exist, or opening the file throws.
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Started " + launcher.getName() + "; screenshot: " + png.getAbsolutePath());
    for (String text : texts) {
      System.out.println("  text: " + text);
    }
  }

  /**
   * Walks the tree depth first in drawing order. A view that is not VISIBLE is skipped together
   * with all its children, and empty texts are left out.
   */
  private static void collectTexts(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collectTexts(group.getChildAt(i), texts);
      }
    }
  }
}
