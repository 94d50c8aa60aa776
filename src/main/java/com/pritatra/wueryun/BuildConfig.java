package com.pritatra.wueryun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pritatra.wueryun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "default_channel";
  public static final int VERSION_CODE = 20180827;
  public static final String VERSION_NAME = "2.3.8";
  public static final boolean DEVELOP = false;
  public static final boolean AUTO_UPDATE = true;
}
