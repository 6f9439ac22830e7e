package com.callanix.widget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.CMP.BlackWeatherandClockWidget";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comCMPBlackWeatherandClockWidget";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "3.0";
}
