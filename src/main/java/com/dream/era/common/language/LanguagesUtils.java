/*
 * Version-aware helpers that read, set and apply locales on Configuration and Resources objects,
 * using locale lists from API 24 and the single locale field below it.
 */
package com.dream.era.common.language;

import android.app.LocaleManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

final class LanguagesUtils {
  public static Locale getLocale(Configuration configuration) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return configuration.getLocales().get(0);
    }
    return configuration.locale;
  }

  /**
   * From API 33 the LocaleManager gives the system locales; otherwise the system-wide Resources
   * are read, which locale changes made to the app's own resources do not touch.
   */
  public static Locale getSystemLocale(ContextWrapper context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      LocaleManager localeManager = context.getSystemService(LocaleManager.class);
      if (localeManager != null) {
        return localeManager.getSystemLocales().get(0);
      }
    }
    return getLocale(Resources.getSystem().getConfiguration());
  }

  /**
   * Makes the JVM default locale match the context's configuration, so locale-dependent formatting
   * follows it.
   */
  public static void syncDefaultLocale(Context context) {
    Configuration configuration = context.getResources().getConfiguration();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LocaleList.setDefault(configuration.getLocales());
    } else {
      Locale.setDefault(configuration.locale);
    }
  }

  /**
   * The locale list is replaced by a one-entry list holding just this locale.
   */
  public static void setLocale(Configuration configuration, Locale locale) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LocaleList.getDefault();
      configuration.setLocales(new LocaleList(locale));
    } else {
      configuration.setLocale(locale);
    }
  }

  public static void applyLocale(Resources resources, Locale locale) {
    Configuration configuration = resources.getConfiguration();
    setLocale(configuration, locale);
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
  }
}
