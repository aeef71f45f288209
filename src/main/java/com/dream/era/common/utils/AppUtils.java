/*
 * Reads app facts from the package manager of CommonManager.application, the build flavor and
 * CommonConfig; the package-based methods need CommonManager.init to have run first, since they
 * use the stored application.
 */
package com.dream.era.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dream.era.common.CommonConfig;
import com.dream.era.common.manager.CommonManager;
import com.dream.era.repair.BuildConfig;

public final class AppUtils {

  public static String getAppName() {
    Context context = CommonManager.application;
    return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
  }

  /**
   * Logs the error and returns null when the lookup fails; getVersionName and getVersionCode turn
   * that null into "" and 0.
   */
  private static PackageInfo getPackageInfo() {
    Context context = CommonManager.application;
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.e("AppUtils", e.getMessage(), e);
      return null;
    }
  }

  public static String getVersionName() {
    PackageInfo info = getPackageInfo();
    return info == null || info.versionName == null ? "" : info.versionName;
  }

  public static long getVersionCode() {
    PackageInfo info = getPackageInfo();
    // getLongVersionCode needs API 28 or later.
    return info == null ? 0 : info.getLongVersionCode();
  }

  /**
   * The channel is the build flavor name, and isGlobal, isLite and isTestAccount are
   * case-sensitive substring checks on it; e.g. a flavor "globalLite" makes isGlobal true but
   * isLite false.
   */
  public static String getChannel() {
    return BuildConfig.FLAVOR;
  }

  public static boolean isDebug() {
    CommonConfig config = CommonManager.commonConfig;
    // Returns false instead of throwing when commonConfig has been set to null.
    return config != null && config.isDebug();
  }

  public static boolean isGlobal() {
    return getChannel().contains("global");
  }

  public static boolean isLite() {
    return getChannel().contains("lite");
  }

  public static boolean isTestAccount() {
    return getChannel().contains("test");
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    }
    // Only the active network counts: with no active network, or one that is not connected yet,
    // the result is false.
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static boolean isWeChatInstalled(Context context) {
    try {
      // Probes for the package by name, and any lookup failure counts as not installed.
      context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
