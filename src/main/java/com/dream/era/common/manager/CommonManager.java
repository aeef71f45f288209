package com.dream.era.common.manager;

import android.app.Application;

import com.dream.era.common.CommonConfig;

/**
 * Holds the application and the CommonConfig that the app sets once at start.
 */
public final class CommonManager {
  public static Application application;
  public static CommonConfig commonConfig = new CommonConfig(false, null, null);

  public static void init(Application app, CommonConfig config) {
    application = app;
    if (config != null) {
      commonConfig = config;
    }
  }
}
