/*
 * Public entry point for app language handling, storing the Application and an optional listener
 * that the rest of the package reads. init must run first, since most methods read appContext.
 * setLocale saves a chosen language and pushes it into the activity, app and JVM defaults, while
 * syncActivityLocale goes back to following the system. wrapContext and applyDefaultLocale make a
 * context or its resources show the resolved locale.
 */
package com.dream.era.common.language;

import android.app.Application;
import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.os.MessageQueue;

import com.dream.era.repair.BaseActivity;
import com.dream.era.repair.app.XBApplication;

import java.util.Locale;

public final class MultiLanguages {
  public static Application appContext;
  public static OnLanguageListener listener;

  public static Context wrapContext(Context context) {
    Locale locale = LanguagesConfig.resolveLocale(context);
    Configuration configuration = context.getResources().getConfiguration();
    Locale shownLocale = LanguagesUtils.getLocale(configuration);
    // If the context already shows the resolved locale it is returned as is. Otherwise, for
    // example an en-US context with French saved, a French configuration context is returned and
    // the original resources are updated too.
    if (shownLocale.equals(locale)) {
      return context;
    }
    Resources resources = context.getResources();
    Configuration localized = new Configuration(resources.getConfiguration());
    LanguagesUtils.setLocale(localized, locale);
    Context localizedContext = context.createConfigurationContext(localized);
    resources.updateConfiguration(localized, resources.getDisplayMetrics());
    return localizedContext;
  }

  public static void syncActivityLocale(BaseActivity baseActivity) {
    // The saved language is removed and the cache is set to the system locale, which resolveLocale
    // then returns.
    LanguagesConfig.currentLocale = LanguagesUtils.getSystemLocale(baseActivity);
    baseActivity.getSharedPreferences("language_setting", Context.MODE_PRIVATE).edit().remove("key_language").remove("key_country").apply();
    Configuration configuration = baseActivity.getResources().getConfiguration();
    Locale locale = LanguagesUtils.getLocale(configuration);
    if (locale.equals(LanguagesUtils.getSystemLocale(appContext))) {
      return;
    }
    LanguagesUtils.applyLocale(baseActivity.getResources(), LanguagesUtils.getSystemLocale(appContext));
    LanguagesUtils.syncDefaultLocale(baseActivity);
    Context context = appContext;
    // Activity and application resources are separate, so the application's are updated as well
    // unless the same object was passed.
    if (baseActivity != context) {
      LanguagesUtils.applyLocale(context.getResources(), LanguagesUtils.getSystemLocale(appContext));
    }
  }

  public static Locale getCurrentLocale() {
    return LanguagesConfig.resolveLocale(appContext);
  }

  public static void init(Application application) {
    appContext = application;
    LanguagesUtils.syncDefaultLocale(application);
    application.registerActivityLifecycleCallbacks(new ActivityLanguages());

    // On API 33 and later a saved language is also handed to the platform's per-app locale
    // setting.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !LanguagesConfig.isLanguageUnset(application)) {
      LocaleManager localeManager = application.getSystemService(LocaleManager.class);
      if (localeManager != null) {
        LocaleList.getDefault();
        localeManager.setApplicationLocales(new LocaleList(LanguagesConfig.resolveLocale(appContext)));
      }
    }
    // Runs once when the main queue goes idle, since returning false removes the handler. It then
    // reapplies the resolved locale to the application resources if they differ, and is skipped
    // when defaultLocale is set.
    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

      @Override
      public final boolean queueIdle() {
        if (LanguagesConfig.defaultLocale == null) {
          Resources resources = application.getResources();
          Locale locale = LanguagesUtils.getLocale(resources.getConfiguration());
          if (!locale.equals(LanguagesConfig.resolveLocale(appContext))) {
            LanguagesUtils.applyLocale(resources, LanguagesConfig.resolveLocale(appContext));
          }
        }
        return false;
      }
    });
  }

  public static boolean isLanguageUnset(XBApplication application) {
    return LanguagesConfig.isLanguageUnset(application);
  }

  public static boolean setLocale(BaseActivity baseActivity, Locale locale) {
    LanguagesConfig.currentLocale = locale;
    SharedPreferences sharedPreferences = baseActivity.getSharedPreferences("language_setting", Context.MODE_PRIVATE);
    // Only language and country are stored, and they are stored even when nothing else changes, so
    // resolveLocale later rebuilds the locale from those two parts.
    sharedPreferences.edit().putString("key_language", locale.getLanguage()).putString("key_country", locale.getCountry()).apply();
    Resources resources = baseActivity.getResources();
    Configuration configuration = resources.getConfiguration();
    Locale oldLocale = LanguagesUtils.getLocale(configuration);
    // Returns false, with no resource update or listener call, when the activity already shows
    // this locale.
    if (oldLocale.equals(locale)) {
      return false;
    }
    oldLocale = LanguagesUtils.getLocale(baseActivity.getResources().getConfiguration());
    LanguagesUtils.applyLocale(baseActivity.getResources(), locale);

    Context context = appContext;
    if (baseActivity != context) {
      LanguagesUtils.applyLocale(context.getResources(), locale);
    }
    LanguagesUtils.syncDefaultLocale(baseActivity);

    OnLanguageListener onLanguageListener = listener;
    if (onLanguageListener != null) {
      onLanguageListener.onAppLocaleChange(oldLocale, locale);
    }

    return true;
  }

  /**
   * Must be called before any locale is resolved; once currentLocale is cached this throws
   * IllegalStateException.
   */
  public static void setDefaultLocale(Locale locale) {
    if (LanguagesConfig.currentLocale != null) {
      throw new IllegalStateException("Please set this before application initialization");
    }
    LanguagesConfig.defaultLocale = locale;
  }

  /**
   * Null resources, or resources that already show the resolved locale, are left alone.
   */
  public static void applyDefaultLocale(Context context) {
    Resources resources = context.getResources();
    if (resources != null
        && !LanguagesUtils.getLocale(resources.getConfiguration()).equals(LanguagesConfig.resolveLocale(appContext))) {
      LanguagesUtils.applyLocale(resources, LanguagesConfig.resolveLocale(appContext));
    }
  }
}
