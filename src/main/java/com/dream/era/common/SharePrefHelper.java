/*
 * Lazily builds one shared helper around the private "scr_config.prefs" preferences file and
 * caches it in a static map under that file name, so every getInstance call returns the same
 * object. Reads and writes go through that helper. When no preferences could be opened, a read
 * returns an empty string and a write does nothing.
 */
package com.dream.era.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.Logger;

import java.util.HashMap;

public class SharePrefHelper {
  public static final HashMap instanceCache = new HashMap();
  public SharedPreferences preferences;

  public static SharePrefHelper getInstance() {
    SharePrefHelper h;
    h = (SharePrefHelper) instanceCache.get("scr_config.prefs");
    // The map is checked once without the lock and again inside it, so two threads racing past the
    // first check still create only one helper.
    if (h == null) {
      synchronized (SharePrefHelper.class) {
        Logger.d("SharePrefHelper", "getInstance() sp第一次初始化，下面会去写入map");
        h = (SharePrefHelper) instanceCache.get("scr_config.prefs");
        if (h == null) {
          h = new SharePrefHelper();
          Context application = CommonManager.application;
          if (application != null) {
            h.preferences = application.getSharedPreferences("scr_config.prefs", Context.MODE_PRIVATE);
          }
          instanceCache.put("scr_config.prefs", h);
        }
      }
    }
    return h;
  }

  public final String getString(String key) {
    return this.preferences != null ? this.preferences.getString(key, "") : "";
  }

  public final void putInt(int value, String key) {
    if (this.preferences != null) {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putInt(key, value);
      editor.apply();
    }
  }

  public final void putString(String key, String value) {
    if (this.preferences != null) {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putString(key, value);
      editor.apply();
    }
  }

}
