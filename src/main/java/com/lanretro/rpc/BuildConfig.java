package com.lanretro.rpc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IDE_BUILD = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lanretro.rpc";
  public static final String BUILD_TYPE = "release";

  // Build info.
  public static final String VERSION = "1.1.0";
  public static final boolean SNAPSHOT_BUILD = false;
  public static final String COMMIT_HASH = "11ed653712e215649b3224b395bfb3c1bf28278f";
  public static final String COMMIT_HASH_SHORT = "11ed653";

}
