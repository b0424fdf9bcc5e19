/*
 * Helpers for the cloud-connect sign-in flow. The launchers start CloudConnectActivity with the
 * flow type, the URL from IdscProperties and a login mode. Every launch goes through one shared
 * main-thread Handler with a 500 ms delay, so when requests come quickly only the last one starts
 * the activity. Other helpers clear web cookies and cache, build the user agent, read the locale's
 * country code and check for a stored refresh token.
 */
package com.lanretro.mobile.idsafe.cloudconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.mobile.idsafe.ping.PingImplement;

public class CloudConnectUtils {

    private static final String TAG = "CloudConnectUtils";
    public static final String INTENT_CCT_URL_PARAM = "cct_url_param";
    public static final String INTENT_NA_NAME = "na_name_to_auto_create_or_fill";
    public static final String INTENT_SEAMLESS_CCT_LOGIN_TYPE = "cct_seamless_cct_login_type";
    /**
     * Shared by all launches on the main looper; each launch clears it first, so at most one
     * launch is pending.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());


    public static void clearCookiesAndCache(Context context) {
        // The WebView is built only to call clearCache, which clears the app's shared WebView
        // cache. Building a WebView needs the UI thread.
        WebView webView = new WebView(context);
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public static String getLocale(Context context) {
        // Uses the first configured locale and returns its three-letter country code, for example
        // "USA"; the result is empty when the locale has no country.
        return context.getResources().getConfiguration().getLocales().get(0).getISO3Country();
    }

    /**
     * USER AGENT format:
     * <p>
     * &lt;prefix&gt;/1.0.1/Android/&lt;SDK level&gt;/CC/1
     *
     * @return User Agent string
     */
    public static String getUserAgent() {
        // For example, with prefix P on SDK 33 this gives "P/1.0.1/Android/33/CC/1".
        return String.format(IdscProperties.getCloudConnectUserAgentPrefix() + "/%s/Android/%s/CC/1", "1.0.1", Build.VERSION.SDK_INT);
    }

    public static boolean isRefreshTokenAvailable() {
        String refreshToken = IdscPreference.getRefreshToken();
        // Null and empty both count as no token.
        if (refreshToken != null && !TextUtils.isEmpty(refreshToken)) {
            return true;
        }
        return false;
    }

    private static void launchActivityForResult(Activity activity, Intent intent, int requestCode) {
        // Cancel any launch that is still pending.
        handler.removeCallbacksAndMessages(null);
        // The lambda keeps a reference to the activity until it runs or is removed.
        handler.postDelayed(() -> activity.startActivityForResult(intent, requestCode), 500);
    }

    public static void launchCCTLoginPage(Activity activity, CloudConnectUtils.CCFlowType cCFlowType) {
        Intent intent = new Intent(activity, CloudConnectActivity.class);
        intent.putExtra("cc_flow", cCFlowType);
        intent.putExtra(INTENT_CCT_URL_PARAM, IdscProperties.getCCTV3URL());
        // This launcher always uses INJECT_JS_ALONE and passes no NA name, unlike
        // launchCCTSeamlessSignIn.
        intent.putExtra(INTENT_SEAMLESS_CCT_LOGIN_TYPE, CloudConnectUtils.SEAMLESS_CCT_LOGIN_TYPE.INJECT_JS_ALONE);
        launchActivityForResult(activity, intent, 9);
        // The counters go up at once, even though the activity starts 500 ms later and a newer
        // launch may cancel it.
        PingImplement.getInstance().incrementByOne(activity, "no_of_times_cct_launched");
        if (cCFlowType.equals(CCFlowType.AUTOLOGIN))
            PingImplement.getInstance().incrementByOne(activity, "cloud_connect_auto_login_launched");
    }

    public static void launchCCTSeamlessSignIn(Activity activity, CloudConnectUtils.CCFlowType cCFlowType, CloudConnectUtils.SEAMLESS_CCT_LOGIN_TYPE type, String naName) {
        Intent intent = new Intent(activity, CloudConnectActivity.class);
        intent.putExtra("cc_flow", cCFlowType);
        intent.putExtra(INTENT_CCT_URL_PARAM, IdscProperties.getCCTV3URL());
        intent.putExtra(INTENT_SEAMLESS_CCT_LOGIN_TYPE, type);
        intent.putExtra(INTENT_NA_NAME, naName);
        // Unlike launchCCTLoginPage, this launcher records no ping counters; both launchers use
        // request code 9.
        launchActivityForResult(activity, intent, 9);
    }

    public enum CCFlowType {
        ACTION, AUTOLOGIN
    }

    public enum SEAMLESS_CCT_LOGIN_TYPE {
        AUTO_CREATE, MANUAL_CREATE, AUTO_FILL, AUTO_FILL_USER_NAME, INJECT_JS_ALONE
    }
}
