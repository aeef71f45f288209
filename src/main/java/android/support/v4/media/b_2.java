package android.support.v4.media;

import android.app.Activity;

/**
 * Helper class named by R8: the runtime permission request.
 */
public final class b_2 {
  public static final int REQUEST_CODE = 1;

  public static void w(Activity activity, String[] permissions) {
    activity.requestPermissions(permissions, REQUEST_CODE);
  }
}
