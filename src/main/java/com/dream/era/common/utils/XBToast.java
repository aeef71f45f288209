package com.dream.era.common.utils;

import android.content.Context;
import android.widget.Toast;

public final class XBToast {

  /**
   * Duration comes before the text, unlike Toast.makeText.
   */
  public static Toast makeText(Context context, int duration, CharSequence text) {
    return Toast.makeText(context, text, duration);
  }
}
