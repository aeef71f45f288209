package com.dream.era.repair;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "official";
}
