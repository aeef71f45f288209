/*
 * Watches for system locale changes by two routes: as a ComponentCallbacks it gets configuration
 * changes, and as a Runnable it rechecks the system locale on the main looper. Both compare
 * against lastLocale. On a change they reset the app to the system locale when no language is
 * saved, and they tell MultiLanguages.listener the old and new locales.
 */
package com.dream.era.common.language;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Locale;

final class LanguagesObserver implements ComponentCallbacks, Runnable {
  public static volatile Locale lastLocale;
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public LanguagesObserver() {
  }

  @Override
  public final void onConfigurationChanged(Configuration configuration) {
    if (configuration == null) {
      return;
    }

    Locale locale = LanguagesUtils.getLocale(configuration);
    Locale oldLocale = lastLocale;

    Application application = MultiLanguages.appContext;
    // The app's resources get the resolved app locale on every configuration change, before the
    // locale comparison, so a system change does not overwrite a language the user saved.
    Configuration appConfiguration = new Configuration(configuration);
    LanguagesUtils.setLocale(appConfiguration, LanguagesConfig.resolveLocale(application));
    Resources resources = application.getResources();
    resources.updateConfiguration(appConfiguration, resources.getDisplayMetrics());

    if (locale.equals(oldLocale)) {
      return;
    }
    lastLocale = locale;
    // With no saved language the app follows the system, so the cached locale becomes the system
    // one and any leftover keys are cleared.
    if (LanguagesConfig.isLanguageUnset(MultiLanguages.appContext)) {
      LanguagesConfig.currentLocale = LanguagesUtils.getSystemLocale(MultiLanguages.appContext);
      MultiLanguages.appContext.getSharedPreferences("language_setting", Context.MODE_PRIVATE)
          .edit().remove("key_language").remove("key_country").apply();
    }
    OnLanguageListener onLanguageListener = MultiLanguages.listener;
    if (onLanguageListener != null) {
      onLanguageListener.onSystemLocaleChange(oldLocale, locale);
    }
  }

  @Override
  public final void onLowMemory() {
  }

  // polls the system locale once a second
  @Override
  public final void run() {
    // Only language and country are compared, so a change in script or variant alone is not
    // reported.
    Locale systemLocale = LanguagesUtils.getSystemLocale(MultiLanguages.appContext);
    Locale locale = lastLocale;
    if (!TextUtils.equals(systemLocale.getLanguage(), locale.getLanguage())
        || !TextUtils.equals(systemLocale.getCountry(), locale.getCountry())) {
      Locale oldLocale = lastLocale;
      lastLocale = systemLocale;
      if (LanguagesConfig.isLanguageUnset(MultiLanguages.appContext)) {
        LanguagesConfig.currentLocale = LanguagesUtils.getSystemLocale(MultiLanguages.appContext);
        MultiLanguages.appContext
            .getSharedPreferences("language_setting", Context.MODE_PRIVATE)
            .edit().remove("key_language").remove("key_country").apply();
      }
      OnLanguageListener onLanguageListener = MultiLanguages.listener;
      if (onLanguageListener != null) {
        onLanguageListener.onSystemLocaleChange(oldLocale, systemLocale);
      }
    }
    // It reschedules itself whether or not anything changed, so once posted it keeps running.
    mainHandler.postDelayed(this, 1000L);
  }
}
