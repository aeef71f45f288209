package com.dream.era.repair.utils;

import com.dream.era.common.utils.Logger;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Deferred form of reportEvent's logging. It keeps the caller's map reference, so the JSON shows
 * the map's contents when run() executes.
 */
class XBEventUtils$1 implements Runnable {

  public final HashMap map;
  public final String eventName;

  public XBEventUtils$1(String str, HashMap hashMap) {
    this.map = hashMap;
    this.eventName = str;
  }

  @Override
  public final void run() {
    String json = new Gson().toJson(this.map);
    Logger.d("XBEventUtils", this.eventName + ": " + json);
  }
}
