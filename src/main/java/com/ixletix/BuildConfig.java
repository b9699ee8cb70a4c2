package com.ixletix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixletix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rosa";
  public static final int VERSION_CODE = 86;
  public static final String VERSION_NAME = "0.8.66";
  public static final String STORE_TYPE = "rosa";
  public static final boolean app_mode = true;
}
