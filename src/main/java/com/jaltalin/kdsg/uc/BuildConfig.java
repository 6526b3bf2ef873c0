package com.jaltalin.kdsg.uc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltalin.kdsg.uc";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 700;
  public static final String VERSION_NAME = "7.00";
}
