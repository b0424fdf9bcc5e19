package com.evtevo.securecache;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evtevo.securecache";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final String VERSION = "1.1.0";
  public static final boolean SNAPSHOT_BUILD = false;
  public static final boolean IDE_BUILD = false;
  public static final String COMMIT_HASH = "5d7b6b73c20939e0c07bc28298d5b0e5be72d6d5";
  public static final String COMMIT_HASH_SHORT = "5d7b6b7";
}
