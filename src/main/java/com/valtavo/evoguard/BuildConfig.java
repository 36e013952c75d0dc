package com.valtavo.evoguard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  // Fields from build type: release
  public static final boolean openvpn3 = true;
  public static final String APPLICATION_ID = "com.valtavo.evoguard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ui";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.0";
}
