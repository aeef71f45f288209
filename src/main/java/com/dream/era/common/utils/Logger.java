/*
 * Thin wrappers over android.util.Log; every message goes through String.valueOf, so a null
 * message is logged as "null" instead of making Log throw.
 */
package com.dream.era.common.utils;

import android.util.Log;

public final class Logger {

  public static void d(String tag, String msg) {
    Log.d(tag, String.valueOf(msg));
  }

  public static void i(String tag, String msg) {
    Log.i(tag, String.valueOf(msg));
  }

  public static void w(String tag, String msg) {
    Log.w(tag, String.valueOf(msg));
  }

  public static void w(String tag, String msg, Throwable t) {
    Log.w(tag, String.valueOf(msg), t);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }

  public static void e(String tag, String msg, Throwable t) {
    Log.e(tag, String.valueOf(msg), t);
  }

  /**
   * The long-named methods only forward to the one-letter ones, so both spellings log at the same
   * level with the same output.
   */
  public static void debug(String tag, String msg) {
    d(tag, msg);
  }

  public static void info(String tag, String msg) {
    i(tag, msg);
  }

  public static void warn(String tag, String msg) {
    w(tag, msg);
  }

  public static void error(String tag, String msg) {
    e(tag, msg);
  }

  public static void error(String tag, String msg, Throwable t) {
    e(tag, msg, t);
  }

  /**
   * Logs at error level, the same as error with a throwable.
   */
  public static void logException(String tag, String msg, Throwable t) {
    e(tag, msg, t);
  }
}
