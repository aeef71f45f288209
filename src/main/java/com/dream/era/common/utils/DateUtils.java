package com.dream.era.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

  public static String format(long timeMillis, String pattern) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
  }

  /**
   * The current time as a file-name-safe text, e.g. 20240131_235959.
   */
  public static String getCurrentTime() {
    return format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
  }

  /**
   * Parses MediaMetadataRetriever's METADATA_KEY_DATE (UTC, e.g. 20240131T235959.000Z) to
   * milliseconds; -1 when the text is missing or not in that form.
   */
  public static long parseDate(String date) {
    if (TextUtils.isEmpty(date)) {
      return -1;
    }
    String[] patterns = {"yyyyMMdd'T'HHmmss.SSS'Z'", "yyyyMMdd'T'HHmmss"};
    for (String pattern : patterns) {
      SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
        Date parsed = sdf.parse(date);
        if (parsed != null) {
          return parsed.getTime();
        }
      } catch (ParseException ignored) {
      }
    }
    return -1;
  }
}
