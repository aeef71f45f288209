package com.dream.era.common.language;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Applies the app locale, and the title in it, to each activity as it is created. The first one
 * also starts LanguagesObserver: configuration callbacks on the application and the polling loop.
 */
final class ActivityLanguages implements Application.ActivityLifecycleCallbacks {
  private boolean observerStarted;

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    MultiLanguages.applyDefaultLocale(activity);
    try {
      // The package manager caches labels in the language they were first read in.
      int label = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
      if (label != 0) {
        activity.setTitle(label);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (!observerStarted) {
      observerStarted = true;
      LanguagesObserver.lastLocale = LanguagesUtils.getSystemLocale(MultiLanguages.appContext);
      LanguagesObserver observer = new LanguagesObserver();
      MultiLanguages.appContext.registerComponentCallbacks(observer);
      LanguagesObserver.mainHandler.post(observer);
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
