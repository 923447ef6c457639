package com.zallelia.android.comptadroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zallelia.android.comptadroid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 429;
  public static final String VERSION_NAME = "4.2.8";
  public static final String PRODUCT_FLAVOR = "";
  public static final boolean ACTIVATE_ADS = false;
  public static final boolean ACTIVATE_GCM = true;
  public static final int DEBUGGING = 0;
  public static final boolean SET_PREMIUM = false;
  public static final boolean MORE_DEBUG = false;
}
