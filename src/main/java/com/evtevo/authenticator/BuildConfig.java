package com.evtevo.authenticator;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evtevo.authenticator";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION = "4.2.6";
  public static final String COMMIT_HASH = "78829f1e5aeb2affb5d1285662b32b1549eadefd";
  public static final String COMMIT_HASH_SHORT = "78829f1";
  public static final boolean SNAPSHOT_BUILD = false;
  public static final boolean IDE_BUILD = false;
}
