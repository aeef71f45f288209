package com.dream.era.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a click to doClick unless the previous one came less than INTERVAL_MS before it.
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {
  public static final long INTERVAL_MS = 500L;
  private long lastClickTime = -INTERVAL_MS;

  @Override
  public final void onClick(View view) {
    long now = SystemClock.uptimeMillis();
    if (now - lastClickTime < INTERVAL_MS) {
      return;
    }
    lastClickTime = now;
    doClick(view);
  }

  public abstract void doClick(View view);
}
