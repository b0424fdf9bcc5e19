package com.lanretro.mobile.idsafe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.avast.passwordmanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodAvast";
  public static final int VERSION_CODE = 3726;
  public static final String VERSION_NAME = "1.0.1";
  public static final String FLAVOR_environment = "prod";
  public static final String FLAVOR_brand = "avast";
  public static final String BRAND_NAME = "Vendor";
  public static final String BRAND_WEBSITE = "vendor.example";
  public static final String PLAYSTORE_SIGNATURE = "BE:AC:CD:0E:28:0E:F4:02:55:D9:39:1D:CD:E6:A6:00:49:28:82:8F:BB:15:39:10:D3:FA:50:7D:3E:5B:8C:78";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean USE_JS_VAULT = false;
}
