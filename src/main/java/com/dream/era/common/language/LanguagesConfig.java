/*
 * Holds the process-wide locale state and works out which locale the app should use. resolveLocale
 * tries, in order, the cached currentLocale, the language and country saved in "language_setting",
 * defaultLocale, then the locale the platform reports. It caches whatever it picks in
 * currentLocale.
 */
package com.dream.era.common.language;

import android.app.LocaleManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

final class LanguagesConfig {
  public static volatile Locale currentLocale;
  public static volatile Locale defaultLocale;

  /**
   * True only when no defaultLocale is set and no language is saved, meaning the app should follow
   * the system locale.
   */
  public static boolean isLanguageUnset(Context context) {
    if (defaultLocale != null) {
      return false;
    }
    return TextUtils.isEmpty(context.getSharedPreferences("language_setting",
        Context.MODE_PRIVATE)
        .getString("key_language", ""));
  }

  public static Locale resolveLocale(Context context) {
    if (currentLocale != null) {
      return currentLocale;
    }
    String language = context.getSharedPreferences("language_setting", Context.MODE_PRIVATE)
        .getString("key_language", "");
    String country = context.getSharedPreferences("language_setting", Context.MODE_PRIVATE)
        .getString("key_country", "");
    if (!TextUtils.isEmpty(language)) {
      currentLocale = new Locale(language, country);
      return currentLocale;
    }
    Locale locale;
    if (defaultLocale != null) {
      locale = defaultLocale;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      LocaleManager localeManager = context.getSystemService(LocaleManager.class);
      if (localeManager != null) {
        Locale l = localeManager.getApplicationLocales().get(0);
        if (l != null) {
          currentLocale = l;
          return currentLocale;
        }
      }
      locale = LanguagesUtils.getLocale(context.getResources().getConfiguration());
    } else {
      locale = LanguagesUtils.getLocale(context.getResources().getConfiguration());
    }
    currentLocale = locale;
    return currentLocale;
  }

}
