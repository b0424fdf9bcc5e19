package com.avast.android.utils;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String VERSION = "0.29.0-alpha3";

    public static final String COMMIT_HASH = "dba4838000773c80e9ff6bed324929699feb507e";

    public static final String COMMIT_HASH_SHORT = "dba4838";

    public static final boolean SNAPSHOT_BUILD = false;

    public static final String BUILD_TYPE = "release";

    public static final String LIBRARY_PACKAGE_NAME = "com.avast.android.utils";

    public static final boolean IDE_BUILD = false;
}
