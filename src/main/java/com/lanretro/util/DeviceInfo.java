/*
 * Static helpers that read device, network and app facts from Android system services, build
 * properties and the package manager and return them as strings. The methods are independent and
 * share no state; most take a Context only to reach a system service. Failure handling differs by
 * method: some return fixed fallback text such as "Unknown Version", some return null or an empty
 * string, and others let exceptions reach the caller.
 */
package com.lanretro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

/**
 * The collection of commonly used device information utilities.
 */
public class DeviceInfo {

    public static String formatVersion(String oldVer) {
        String version = "1.0.0.0";
        if (oldVer.matches("\\d+\\.\\d+\\.\\d+")) {
            int index = oldVer.indexOf('.');
            version = oldVer.substring(0, index) + ".0"
                    + oldVer.substring(index, oldVer.length());
        } else {
            if (oldVer.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
                version = oldVer;
            }
        }

        return version;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        // The device ID (i.e., the IMEI for GSM and the MEID or ESN for CDMA phones)
        // IMEI= International Mobile Equipment Identity
        // MEID= Mobile Equipment Identifier
        // ESN = Electronic Serial Number
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
    }

    /**
     * If the location service is unavailable, mlocManager is null and the call below throws
     * NullPointerException to the caller.
     */
    public static boolean getLocationProviderStatus(Context context, String provider) {
        boolean isAvailable = false;
        LocationManager mlocManager =
                (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
        isAvailable = mlocManager.isProviderEnabled(provider);
        return isAvailable;
    }

    /**
     * Maps only the ten listed constants to names. Every other value, including any newer network
     * type, falls through to "Unknown".
     */
    public static String getNetworkType(Context context) {
        int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            default:
                return "Unknown";
        }
    }

    /**
     * Joins the build codename and release, for example "REL-9" on a release build.
     */
    public static String getOS() {
        return Build.VERSION.CODENAME + "-" + Build.VERSION.RELEASE;
    }

    /**
     * Combines the numeric operator code and the operator name as code@name: code 12345 with name
     * Net gives "12345@Net". With only a name the result starts with "@". With both empty it
     * returns null, and any thrown error yields the fixed fallback text.
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
                return null;

            String result = tm.getNetworkOperator();
            String mobileNetworkName = tm.getNetworkOperatorName();

            if (TextUtils.isEmpty(result) && TextUtils.isEmpty(mobileNetworkName))
                return null;

            StringBuffer buf = new StringBuffer();

            if (!TextUtils.isEmpty(result)) {
                buf.append(result);
            }
            if (!TextUtils.isEmpty(mobileNetworkName)) {
                buf.append("@");
                buf.append(mobileNetworkName);
            }

            return buf.toString();
        } catch (Throwable e) {
            // The error is reported only when ERROR logging is enabled for the DeviceInfo tag.
            if (Log.isLoggable("DeviceInfo", Log.ERROR)) {
                SentryLogcatAdapter.e("DeviceInfo", "Unable to get NetowrkOperator", e);
            }
            return "Unknown NetowrkOperator";
        }
    }

    /**
     * Returns "None" both when the telephony service is missing and for any type value other than
     * the three checked.
     */
    public static String getPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            final int phoneType = tm.getPhoneType();
            if (phoneType == 3) {
                return "GSM & CDMA";
            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                return "CDMA";
            } else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                return "GSM";
            } else {
                return "None";
            }
        }
        return "None";
    }

    /**
     * Reads the ro.serialno system property through reflection, because
     * android.os.SystemProperties is not public API, passing "null" as the default. Every failure
     * path logs and ends at the same "null" string, so callers cannot tell a missing property from
     * a failed lookup.
     */
    public static String getSerialNumber() {
        try {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", new Class[]{String.class, String.class});
                try {
                    return (String) get.invoke(null,
                            new Object[]{"ro.serialno", "null"});
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
                // Reached only when invoke threw, since a successful invoke has already returned.
                SentryLogcatAdapter.w("DeviceInfo",
                        "invoke android.os.SystemProperties.get() failed!");
            } catch (SecurityException ex) {
            } catch (NoSuchMethodException ex) {
            }
            // Also reached after an invoke failure, so that path logs both warnings before
            // returning.
            SentryLogcatAdapter.w("DeviceInfo",
                    "not found Method: android.os.SystemProperties.get() !");
        } catch (ClassNotFoundException ex) {
            SentryLogcatAdapter.w("DeviceInfo",
                    "not found Class : android.os.SystemProperties !");
        }
        return "null";
    }

    /**
     * Returns the long US-English name of the default time zone. The single-argument
     * getDisplayName gives the standard-time name, so it stays the same all year.
     */
    public static String getTimezone() {
        Calendar cal = Calendar.getInstance();
        Locale locale = new Locale("en", "US");
        return cal.getTimeZone().getDisplayName(locale);

    }

    /**
     * Passes the package's versionName through formatVersion. A null versionName or a missing
     * package is caught as a Throwable and returns "Unknown Version".
     */
    public static String getVersionString(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String version = formatVersion(packageInfo.versionName);
            return version;
        } catch (Throwable e) {
            if (Log.isLoggable("DeviceInfo", Log.ERROR)) {
                SentryLogcatAdapter.e("DeviceInfo", "Unable to get version code string", e);
            }
            return "Unknown Version";
        }
    }

    /**
     * Returns an empty string when the Wi-Fi service or its connection info is missing.
     */
    public static String getWiFiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return "";

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return "";
        return wifiInfo.getMacAddress();
    }
}
