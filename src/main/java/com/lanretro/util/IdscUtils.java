/*
 * Static helpers for request identifiers, locale values, time conversion, favicon URLs, network
 * and rate-limit checks, and local broadcasts. init must run before getUserAgent, which throws
 * until then, and before getxSymUserAgent, which returns null until then. init also initializes
 * FingerprintManager, which both request id methods read. The agent strings and the favicon host
 * are cached in static fields once built. Broadcasts go through LocalBroadcastManager, so only
 * receivers registered in the same process get them.
 */
package com.lanretro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.net.InternetDomainName;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class IdscUtils {

    public static final String AUTH_CHALLENGE_NULL_MESSAGE = "Received authentication challenge is null";
    public static final String NO_AUTH_CHALLENGES_MESSAGE = "No authentication challenges found";
    public static final String IS_FORCE_REFRESH_CACHE = "IS_FORCE_REFRESH_CACHE";

    /**
     * User-Agent string built from the app version name and the Android release.
     */
    private static String userAgent;
    /**
     * X-Sym User-Agent string built from the app version name.
     */
    private static String xSymUserAgent;
    /**
     * Private Constructor of IdscUtils class to avoid class instantiation
     */
    private IdscUtils() {
    }
    /**
     * Host of the favicon URL template, filled on first use by isFaviconCDNURL and kept for the
     * life of the process.
     */
    private static String faviconHost;

    /**
     * Gets top private domain for the given domain. Returns null if the input is null or has no public suffix.
     *
     * @param uriString : A domain name
     * @return top private domain name e.g. google.com; foo.co.uk; app.appspot.com
     */

    private static String topPrivateDomain(String uriString) {

        String mPrivateDomain = null;
        if (null == uriString) {
            return mPrivateDomain;
        }
        // InternetDomainName.from throws IllegalArgumentException for text that is not a valid
        // domain; getFaviconUrl catches it.
        InternetDomainName domain = InternetDomainName.from(uriString);
        if (domain.hasPublicSuffix()) {
            mPrivateDomain = domain.topPrivateDomain().toString();
        }
        return mPrivateDomain;
    }

    /**
     * Parses the given URL and return host string
     *
     * @param uriString An URI string
     * @return host string
     */
    private static String getHost2(final String uriString) throws URISyntaxException {
        URI uri = new URI(uriString);
        // Null when the URI has no host part, for example a bare relative path.
        return uri.getHost();
    }

    /**
     * Returns Boolean.FALSE for a null input, otherwise the input itself
     */
    public static Boolean bool(@Nullable final Boolean input) {
        return (input == null) ? Boolean.FALSE : input;
    }

    private static void initFingerprint(@NonNull Context context){
        FingerprintManager.getInstance().initialize(context);

    }

    private static void initUserAgent(@NonNull final Context context) {
        if (null == userAgent) {
            String version;
            try {
                version = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                SentryLogcatAdapter.e("IdscUtils", "get package info failed: " + e.getMessage(), e);
                // A missing package falls back to "Unknown", so the agent strings are still built.
                version = "Unknown";
            }
            // With version 5.2 on Android 13, the first string ends in "/5.2/Android/13/CC/1". The
            // second string carries the version but leaves the Android release slot empty.
            userAgent = String.format("IDSafe/%s/Android/%s/CC/1", version, Build.VERSION.RELEASE);
            xSymUserAgent = String.format("IDSafe/%s/Android//Oxygen", version);
        }
    }

    public static String generateRequestID() {
        // Same identifier as getRequestID, but without its prefix.
        return FingerprintManager.getInstance().getMid().toString();
    }

    public static String getCountryCode() {
        String countryCode = Locale.getDefault().getCountry();
        // A locale with no country, such as a language-only locale, yields an empty string and
        // falls back to "US".
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "US";
        }

        return countryCode;
    }

    /**
     * Get Favicon url request for given input url
     * @param urlParam : uri string
     * @return returns favicon url string
     */

    public static String getFaviconUrl(String urlParam) {
        String faviconURL = null;
        try {
            String hostUrl = getHost2(urlParam);
            String mURL = IdscUtils.topPrivateDomain(hostUrl);
            // No host or no public suffix gives null without logging.
            if (null == mURL) {
                return null;
            }
            faviconURL = String.format(IdscProperties.getFaviconURL(), mURL);
        } catch (Exception e) {
            SentryLogcatAdapter.e("IdscUtils", "Invalid URL Format");
        }
        return faviconURL;
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }

        return language;
    }

    public static String getLocalTimeString(long seconds) {
        // Seconds are turned into epoch milliseconds. The text uses the default locale and time
        // zone.
        Date date = new Date(seconds * 1000);
        DateFormat formatter = DateFormat.getDateTimeInstance();

        return formatter.format(date);
    }

    public static String getPrefKeyUsingNaAccount() {
        String naGuid = IdscPreference.getNA();
        // The NA value is used unless it is null or empty. Otherwise the stored GUID is used,
        // which may itself be null.
        if (naGuid == null || naGuid.isEmpty()) {
            naGuid = IdscPreference.getNaGuid();
        }

        return naGuid;
    }

    public static String getRequestID() {

        StringBuffer s = new StringBuffer("");
        // Yields "idssandroid-" followed by the MID text.
        s.append("idssandroid").append("-").append(FingerprintManager.getInstance().getMid());
        return s.toString();
    }

    public static long getUTCTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static long getUTCTimeInSeconds() {
        // Integer division drops the sub-second part, so 12345678 ms gives 12345.
        return getUTCTimeInMillis()/1000;
    }

    public static String getUserAgent() {
        if (userAgent == null) {
            throw new IllegalStateException("User-Agent is not initialized.");
        }
        return userAgent;
    }

    public static String getxSymUserAgent() {
        return xSymUserAgent;
    }

    public static void init(@NonNull final Context context){

        initUserAgent(context);
        initFingerprint(context);

    }

    public static boolean isAuthenticationFailed(IOException exception) {
        // A null message would make equals below throw, so it counts as no authentication failure.
        if (exception.getMessage() == null) {
            return false;
        }
        // Only exact, case-sensitive matches of the two messages above count.
        return exception.getMessage().equals(AUTH_CHALLENGE_NULL_MESSAGE)
                || exception.getMessage().equals(NO_AUTH_CHALLENGES_MESSAGE);
    }

    public static boolean isFaviconCDNURL(final String url) {
        if (faviconHost == null) {
            try {
                // Removing the %s placeholder leaves a URL that can be parsed for its host. A
                // parse failure is not cached, so the next call tries again.
                faviconHost = getHost2(IdscProperties.getFaviconURL().replace("%s", ""));
            } catch (URISyntaxException e) {
                SentryLogcatAdapter.e("IdscUtils", "Invalid Favicon URL Format");
                return false;
            }
        }
        // This is a substring test, so the host may appear anywhere in the URL, not only as its
        // host.
        return (!TextUtils.isEmpty(url) && url.contains(faviconHost));
    }

    /**
     * Checks network availability
     *
     * @param context An application context
     * @return true if network is available, otherwise false
     */
    public static boolean isNetworkAvailable(@NonNull final Context context) {

        boolean netInfo = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service available, the method reports no network.
        if (cm == null) {
            return netInfo;
        }
        try {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                netInfo = false;
            } else {
                // A network that is only connecting, not yet connected, counts as unavailable.
                netInfo = activeNetwork.isConnected();
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e("IdscUtils", "Exception while checking for internet connection"
                    + e.getMessage());
            netInfo = false;
        }
        return netInfo;
    }

    public static void isPinRateLimited()
            throws RatingThresholdException {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        String naGuid = IdscPreference.getNaGuid();
        // Returns normally when not limited; the checked exception is the only signal of the
        // limit.
        if (configurationManager.isPinRateLimited(naGuid)) {
            throw new RatingThresholdException();
        }
    }

    public static void sendBroadCast(@NonNull Context context, String key, int status) {
        // The status goes under the caller's key on the shared message action, and receivers
        // filter by that action.
        Intent intent = new Intent("com.lanretro.idsafe.message");
        intent.putExtra(key, status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends broadcast message
     *
     * @param context Application context
     * @param key extra key of the status code
     * @param status status code
     * @param dataList  array list of data
     */
    public static void sendBroadCast(@NonNull Context context, String key, int status,
                                     ArrayList<String> dataList) {
        Intent intent = new Intent("com.lanretro.idsafe.message");
        intent.putExtra(key, status);
        // The list goes under "idsc_data". The four-argument String overload uses the same key
        // with a String value, so receivers must read it with the matching type.
        intent.putExtra("idsc_data", dataList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadCast(@NonNull Context context, String action) {
        // Sends the bare action with no extras.
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadCast(@NonNull Context context, String action, String error) {
        Intent intent = new Intent(action);
        intent.putExtra("idsc_error_message", error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadCast(@NonNull Context context, String action, String vaultMessage,
                                     String data) {
        Intent intent = new Intent(action);
        intent.putExtra("vault_message", vaultMessage);
        intent.putExtra("idsc_data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public static void sendBroadCast(@NonNull Context context, String key, int status,
            boolean isForceRefreshCache) {
        Intent intent = new Intent("com.lanretro.idsafe.message");
        intent.putExtra(key, status);
        intent.putExtra(IS_FORCE_REFRESH_CACHE, isForceRefreshCache);
        // Only this overload also limits the intent to this app's package.
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
