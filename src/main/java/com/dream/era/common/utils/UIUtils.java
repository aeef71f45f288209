/*
 * Reads strings through the stored application, which is null until CommonManager.init runs, and
 * tests for the main thread by comparing loopers.
 */
package com.dream.era.common.utils;

import android.os.Looper;

import com.dream.era.common.manager.CommonManager;

public final class UIUtils {

  public static String getString(int resId) {
    return CommonManager.application.getString(resId);
  }

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }
}
