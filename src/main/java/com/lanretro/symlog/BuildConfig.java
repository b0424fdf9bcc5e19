package com.lanretro.symlog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lanretro.symlog";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION = "1.1.0";
  public static final boolean SNAPSHOT_BUILD = false;
  public static final String COMMIT_HASH = "e76399ae37d4c29c0091a3cd680d1d4b4138cf17";
  public static final String COMMIT_HASH_SHORT = "e76399a";
  public static final boolean IDE_BUILD = false;
}
