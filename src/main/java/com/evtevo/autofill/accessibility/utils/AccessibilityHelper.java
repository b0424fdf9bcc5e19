/*
 * Static helpers for the accessibility code. They check names against fixed lists of login button
 * tokens, browser packages and widget class names, and look up this app's icon and label. They
 * also load a Properties table from an asset file for getUrl, check the overlay permission and the
 * accessibility setting, and type text into a node. The lists are filled once in static
 * initializers and only read after that, while each loadProperties call replaces the shared
 * Properties table.
 */
package com.evtevo.autofill.accessibility.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AccessibilityHelper {
    public static final String TAG = AccessibilityHelper.class.getSimpleName();

    /**
     * Shared by loadProperties and getUrl; it is empty until a load succeeds, so getUrl returns
     * null before then.
     */
    private static Properties properties = new Properties();

    public static final String CHROME_BROWSER_PACKAGE_NAME = "com.android.chrome";
    public static final String NOTIFICATION_SYSTEM_UI_PACKAGE_NAME = "com.android.systemui";
    public static final String APP_DISMISS_VIEW_CONTENT_DESCRIPTION = "dismiss";

    /**
     * Matched with exact, case-sensitive equals, so "Login" or "log in" does not count as a token.
     */
    private static List<String> loginTokens = new ArrayList<String>() {{
        add("login");
        add("signon");
        add("logon");
        add("signin");
        add("next");
        add("submit");
        add("securelogin");
        add("accept");
        add("ok");
        add("logintopaytm");
        add("navigateup");
        add("done");
        add("continue");
        add("securelogon");
        add("clickheretosignon");
        add("login_button_lv");
    }
    };


    /**
     * Read by isSupportedBrowser and so by isSupported; it holds one package.
     */
    private static List<String> supportedBrowsers = new ArrayList<String>() {
        {
            add(CHROME_BROWSER_PACKAGE_NAME);
        }
    };

    /**
     * A wider list than supportedBrowsers, read only by isAutofillServiceFallbackBrowser.
     */
    private static List<String> fallbackBrowsers = new ArrayList<String>() {
        {
            add(CHROME_BROWSER_PACKAGE_NAME);
            add("com.chrome.beta");
            add("com.chrome.canary");
            add("com.chrome.dev");
            add("com.google.android.apps.chrome");
            add("com.google.android.apps.chrome_dev");
            add("com.microsoft.emmx");
            add("com.brave.browser");
        }
    };


    /**
     * Matched against full class names exactly, so an EditText subclass with its own class name
     * does not match.
     */
    private static List<CharSequence> editTextClasses = new ArrayList<CharSequence>() {{
        add("android.widget.EditText");
        add("android.widget.MultiAutoCompleteTextView");
    }
    };

    /**
     * TextView and ImageView count as buttons too, so any plain label or image class name matches
     * isButtonClass.
     */
    private static List<CharSequence> buttonClasses = new ArrayList<CharSequence>() {{
        add("android.widget.Button");
        add("android.widget.TextView");
        add("android.widget.ImageView");
    }
    };

    /**
     * @param context context
     * @param packageName given package name
     * @return drawable of given package name
     */
    private static Drawable getAppIcon(Context context, String packageName) {
        // Stays null when the package is not found, so callers of getMyAppIcon must handle null.
        Drawable icon = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            icon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }

    /**
     * returns {@code true} if this app is allowed to draw over other apps.
     * @param context context
     * @return boolean
     */
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * get icon
     * @param context context
     * @return drawable
     */
    public static Drawable getMyAppIcon(Context context) {
        return getAppIcon(context, context.getApplicationInfo().packageName);
    }


    /**
     * get label
     * @param context context
     * @return the app label, or "Unknown" if it cannot be found
     */
    public static String getMyAppName(Context context) {
        CharSequence label = null;
        ApplicationInfo ai = null;

        PackageManager packageManager = context.getPackageManager();

        try {
            ai = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // If this app's own info cannot be read, the label falls back to "Unknown".
        if (ai != null) {
            label = packageManager.getApplicationLabel(ai);
        } else {
            label = "Unknown";
        }
        return (String) label;
    }

    public static String getUrl(String key) {
        return properties.getProperty(key);
    }

    public static boolean isAutofillServiceFallbackBrowser(String packageName) {
        return fallbackBrowsers.contains(packageName);
    }

    public static boolean isButtonClass(CharSequence className) {
        return buttonClasses.contains(className);
    }

    public static boolean isEditTextClass(CharSequence className) {
        return editTextClasses.contains(className);
    }

    public static boolean isLoginToken(String token) {
        return loginTokens.contains(token);
    }

    /**
     * Gives the same result as isSupportedBrowser; only the supported browser list is checked.
     */
    public static boolean isSupported(String packageName) {

        if (isSupportedBrowser(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportedBrowser(String packageName) {
        return supportedBrowsers.contains(packageName);
    }

    public static void loadProperties(Context context, String propertyFileName) {
        // A null name is refused before the table is cleared, so such a call keeps the previous
        // properties.
        if (propertyFileName == null) {
            throw new IllegalArgumentException("Property file name should not be null");
        }
        // Clearing comes before opening the asset, so a missing or unreadable file leaves the
        // table empty rather than holding old values.
        properties.clear();
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(propertyFileName);
            properties.load(inputStream);
        } catch (IOException ie) {
            SentryLogcatAdapter.e(TAG, "Exception Loading Properties: " + ie);
        }
    }

    /**
     * @param context       context
     * @param node the node for element to set text in.
     * @param text typed text
     * @return true if operation is successful false otherwise.
     */
    public static boolean setTextToNode(Context context, AccessibilityNodeInfo node, String text) {
        if (null == node) {
            return false;
        }
        // The node is focused first; the focus result is ignored and only the set-text result is
        // returned.
        node.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
        Bundle bundle = new Bundle();
        bundle.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                text);

        // ACTION_SET_TEXT replaces the field's whole content with text rather than appending it.
        boolean ret = node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, bundle);

        return ret;
    }



    /**
     * returns {@code true} if this app's accessibility service have been enabled
     *
     * @return boolean true if the given service of this app is enabled, false otherwise.
     */
    public boolean isAccessibilitySettingsOn(Context context, String mService) {
        // Stays 0, read as disabled, when the setting cannot be found.
        int accessibilityEnabled = 0;
        // Entries look like package/service, for example com.example.app/.AutofillService, so
        // mService must be written the way the setting stores it.
        final String service = context.getPackageName() + "/" + mService;
        Log.d(TAG, "service : " + service);
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            SentryLogcatAdapter.e("", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // The setting lists enabled services separated by colons; each entry is compared without
        // regard to case.
        TextUtils.SimpleStringSplitter accessibilityServiceReplacerSplitter = new TextUtils.SimpleStringSplitter(':');
        Log.d(TAG, "accessibilityEnabled : " + accessibilityEnabled);
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                accessibilityServiceReplacerSplitter.setString(settingValue);
                while (accessibilityServiceReplacerSplitter.hasNext()) {
                    String accessibilityService = accessibilityServiceReplacerSplitter.next();
                    Log.d(TAG, "settingValue : " + accessibilityService);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
