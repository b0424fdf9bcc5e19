/*
 * Static helpers that keep two cached values. sContext is set by setContext and used by the
 * preference, version-record and tablet helpers, so setContext must run before any of them.
 * sFirstRun holds the first-run answer for the life of the process. Where the code checks for
 * null, the URL tests return false and the host helpers return an empty string. The vault-list
 * helpers fill and search the string maps that describe the items in a list.
 */
package com.lanretro.mobile.idsc.shared.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.appmattus.certificatetransparency.CTHostnameVerifierBuilder;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.idsc.shared.provider.CachedFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Static helpers shared by the SDK, the browser and the app: preferences, version and device type,
 * network, dialogs and the soft keyboard, URL and host helpers, dates and vault-list search.
 */
public final class Utils {
    private static final String TAG = "Utils";
    /**
     * Preferences file holding the first-run flag and the last recorded app version.
     */
    private static final String PREFS_UTILS = "shared_utils";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_LATEST_APP_VERSION = "latest_app_version";
    /** The app's own deep-link scheme. */
    private static final String APP_SCHEME = "idsafe:";
    private static final String SEARCH_URL = "https://www.google.com/search?q=";
    /**
     * Action of the implicit broadcast that sendOpenUrlBroadcast sends.
     */
    private static final String OPEN_URL_ACTION = "com.lanretro.familysafety.OPEN_URL";

    /**
     * Kept as the application context when there is one, so the static field doesn't hold on to an
     * activity.
     */
    private static Context sContext;

    private Utils() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---- preferences ----

    /** Returns the stored value, or "" when there is none. */
    public static String getPreference(String key, String prefName) {
        // Needs setContext first, since sContext is null until then.
        SharedPreferences prefs = sContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /** Stores the value; a null value removes the key. */
    public static void setPreference(String key, String value, String prefName) {
        SharedPreferences prefs = sContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Process-wide cache. The stored flag is cleared on the first read, so after that only this
     * field can still answer true.
     */
    private static Boolean sFirstRun;

    /** True throughout the app's first run on this install (the launcher and the host screen both ask), false after. */
    public static boolean isFirstRun(Context context) {
        if (sFirstRun == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_UTILS, Context.MODE_PRIVATE);
            sFirstRun = prefs.getBoolean(KEY_FIRST_RUN, true);
            if (sFirstRun) {
                // The stored flag is turned off at once, so the next process reads false. This
                // process keeps the cached true for every later caller.
                prefs.edit().putBoolean(KEY_FIRST_RUN, false).apply();
            }
        }
        return sFirstRun;
    }

    /**
     * Uses sContext, so setContext must have run first.
     */
    public static void recordLatestAppVersion() {
        sContext.getSharedPreferences(PREFS_UTILS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LATEST_APP_VERSION, getVersion(sContext)).apply();
    }

    // ---- version and device ----

    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing version name, like a package that can't be found, gives an empty string
            // rather than null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The version name, followed by the SKU id when one is given. */
    public static String getVersion(Context context, String skuId) {
        String version = getVersion(context);
        // Version v and SKU s give v.s; an empty or null SKU leaves the version unchanged.
        return TextUtils.isEmpty(skuId) ? version : version + "." + skuId;
    }

    public static String getAndroidBuildModel() {
        return Build.MODEL;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isMarshMallowAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** 2 for a tablet (smallest width 600dp or more), 1 for a phone. */
    public static int getDeviceType(Context context) {
        // smallestScreenWidthDp doesn't change with rotation. A 600dp device gets 2 (tablet); a
        // 599dp device gets 1 (phone).
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    public static boolean isDeviceTypeTablet() {
        // Reads sContext, unlike getDeviceType, which takes its context as a parameter.
        return getDeviceType(sContext) == 2;
    }

    /** A screen whose diagonal is about 7 inches (6.5 to 8). */
    public static boolean is7Inch(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give each side in inches. For 720 x 1280 at 200 dpi the
        // sides are 3.6 and 6.4 and the diagonal is about 7.34, so the result is true.
        double width = dm.widthPixels / (double) dm.xdpi;
        double height = dm.heightPixels / (double) dm.ydpi;
        double diagonal = Math.sqrt(width * width + height * height);
        return diagonal >= 6.5 && diagonal < 8.0;
    }

    public static boolean isDeviceTypeTabletExcept7Inch(Context context) {
        return isDeviceTypeTablet() && !is7Inch(context);
    }

    /** True when the device has a hardware menu key. */
    public static boolean isMenukey(Context context) {
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static boolean isRTLLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static Country getCountry(String code) {
        // The empty language lets getDisplayCountry name only the country, written in the default
        // locale's language.
        return new Country(code, new Locale("", code).getDisplayCountry());
    }

    // ---- network and intents ----

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, without checking capabilities.
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // The network must claim internet access; this doesn't test whether anything can actually
        // be reached.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** True when some activity can handle the intent. */
    public static boolean isCallable(Intent intent, Context context) {
        // MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, the ones an
        // implicit startActivity can resolve to.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** An HTTPS connection whose host name check also verifies certificate transparency. */
    public static HttpsURLConnection getCertificateTransparencyAddedConnection(URL url) throws IOException {
        // The cast needs an https URL. An http URL opens a plain HttpURLConnection, and the cast
        // throws.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setHostnameVerifier(
                new CTHostnameVerifierBuilder(HttpsURLConnection.getDefaultHostnameVerifier()).build());
        return connection;
    }

    public static Intent getSendEmailIntent(Context context, String recipients, String subject, String body,
                                            String attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to mail apps.
        intent.setType("message/rfc822");
        // The recipients string becomes a one-element array, so several addresses written in it
        // stay a single entry.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipients});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            // The attachment is a file name under CachedFileProvider's authority, so that provider
            // must be able to serve it; a null attachment adds no stream.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + attachment));
        }
        return intent;
    }

    public static void sendOpenUrlBroadcast(Context context, String url) {
        // Sent as an implicit broadcast with the url extra; any receiver registered for the action
        // gets it.
        Intent intent = new Intent(OPEN_URL_ACTION);
        intent.putExtra("url", url);
        context.sendBroadcast(intent);
    }

    public static void showDateSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        // NEW_TASK lets a context that isn't an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- dialogs, toasts, keyboard, views ----

    public static AlertDialog createAlertDialog(Context context, int iconId, int titleId, int messageId,
                                                int positiveId, DialogInterface.OnClickListener positive,
                                                int negativeId, DialogInterface.OnClickListener negative) {
        // Resolves the message resource and passes the text to the String overload, so both
        // overloads build the same dialog.
        return createAlertDialog(context, iconId, titleId, context.getString(messageId), positiveId, positive,
                negativeId, negative);
    }

    public static AlertDialog createAlertDialog(Context context, int iconId, int titleId, String message,
                                                int positiveId, DialogInterface.OnClickListener positive,
                                                int negativeId, DialogInterface.OnClickListener negative) {
        // Returns the dialog without showing it; the caller shows it.
        return new AlertDialog.Builder(context).setIcon(iconId).setTitle(titleId).setMessage(message)
                .setPositiveButton(positiveId, positive).setNegativeButton(negativeId, negative).create();
    }

    public static AlertDialog createAlertDialogWithSingleButton(Context context, int iconId, int titleId,
                                                                int messageId, int buttonId,
                                                                DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setIcon(iconId).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(buttonId, listener).create();
    }

    public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Indeterminate: it shows a spinner with no progress value. The dialog is returned without
        // being shown.
        dialog.setIndeterminate(true);
        return dialog;
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void closeSoftInputFromWindow(Activity activity) {
        if (activity != null) {
            hideSoftInput(activity, activity.getWindow());
        }
    }

    public static void closeSoftInputFromWindow(Dialog dialog) {
        if (dialog != null) {
            hideSoftInput(dialog.getContext(), dialog.getWindow());
        }
    }

    private static void hideSoftInput(Context context, Window window) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || window == null) {
            return;
        }
        // When nothing has focus, the decor view's token is used; any view in the window carries
        // the same window token.
        View focus = window.getCurrentFocus() != null ? window.getCurrentFocus() : window.getDecorView();
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void openSoftInputFromWindow(View view) {
        // Focus is requested first, since the input method opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setAlphaForView(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    // ---- bitmaps ----

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Draws the view and scales the top square of it to size x size. */
    public static Bitmap createSquareScreenShot(View view, int size) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that isn't laid out yet (zero width or height), or a size of 0 or less, gives
        // null.
        if (width <= 0 || height <= 0 || size <= 0) {
            return null;
        }
        int side = Math.min(width, height);
        // The bitmap is side x side, so drawing into it clips the view to its top-left square. A
        // 1080 x 1920 view becomes 1080 x 1080 before it is scaled to size x size.
        Bitmap full = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(full));
        return Bitmap.createScaledBitmap(full, size, size, true);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; it loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        // The sample doubles while the image at half size still meets both requested sizes. For
        // 2000 x 1500 and a request of 400 x 300 it stops at 4 (500 x 375), because 8 would give
        // only 250 wide. A request of 0 or less keeps 1.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** The stored prominent colour of a login as bytes; null when none is stored. */
    public static byte[] getProminantColor(String color) {
        // Empty or null input gives null; otherwise the result is the string's UTF-8 bytes.
        return TextUtils.isEmpty(color) ? null : color.getBytes(StandardCharsets.UTF_8);
    }

    // ---- URLs ----

    public static boolean isAboutUrl(String url) {
        return url != null && url.startsWith("about:");
    }

    public static boolean isFileUrl(String url) {
        return url != null && url.startsWith("file:");
    }

    public static boolean isFileOrAbout(String url) {
        return isFileUrl(url) || isAboutUrl(url);
    }

    public static boolean isMarketURL(String url) {
        // Matches the market: scheme, or a Play Store web address anywhere in the URL.
        return url != null && (url.startsWith("market:") || url.contains("play.google.com/store"));
    }

    /** True for the warning page that replaces a blocked (malicious) site. */
    public static boolean isMaliciousUrl(String url) {
        // Matches either the warning page prefix from UrlMap or the page's file name anywhere in
        // the URL.
        return url != null && (url.startsWith(UrlMap.WARNING_PAGE) || url.contains("malicious_waring.html"));
    }

    public static boolean isNortonScheme(String url) {
        // The prefix check ignores case. Lower-casing uses the US locale, so the result doesn't
        // depend on the user's language.
        return url != null && url.toLowerCase(Locale.US).startsWith(APP_SCHEME);
    }

    public static boolean isNortonDeepLinkUrl(String url) {
        return isNortonScheme(url);
    }

    public static boolean isValidUrl(String url) {
        // WEB_URL must match the whole string, not just part of it.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** The host of the URL ("" when it has none); a URL without a scheme is read as http. */
    public static String getHostName(String url) throws MalformedURLException {
        return hostOf(url);
    }

    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Without "://" the URL gets an http scheme, so Uri can find a host. A bare "host/path"
        // would otherwise parse as a path with no host.
        Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
        return uri.getHost() == null ? "" : uri.getHost();
    }

    /** The host without a leading "www.". */
    public static String getDomainName(String url) {
        String host = hostOf(url);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static boolean isAskCountry() {
        // Compares the default locale's country; isAskSearchEnable needs both this check and
        // isAskLanguage.
        return "US".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isAskLanguage() {
        return "en".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    public static boolean isAskSearchEnable() {
        return isAskCountry() && isAskLanguage();
    }

    /**
     * The search URL for the keywords (none: the URL ends at the query parameter); the device and
     * channel parameters are added when the partner search is on.
     */
    public static String getSearchURL(String keywords, String device, String channel) {
        String url = SEARCH_URL;
        if (keywords != null) {
            // Keywords are percent-encoded; null leaves the URL ending at its query parameter.
            url += Uri.encode(keywords);
        }
        if (isAskSearchEnable()) {
            // device and channel are appended as given, with no encoding or separator, so each
            // must carry its own.
            url += device + channel;
        }
        return url;
    }

    public static String getLangSpecificReportIssueUrl(String url) {
        // A URL that already has "?" gets "&lang=", otherwise "?lang=", followed by the default
        // language code such as "de".
        return url + (url.contains("?") ? "&" : "?") + "lang=" + getLanguage();
    }

    // ---- web view, files, text ----

    public static void clearWebViewAppCache(Context context) {
        // Both databases are deleted by name; a name that doesn't exist is simply skipped.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Removes any cache entry whose name starts with "webview", in any letter case.
                if (file.getName().toLowerCase(Locale.US).startsWith("webview")) {
                    deleteRecursively(file);
                }
            }
        }
    }

    private static void deleteRecursively(File file) {
        // Children are deleted first, because File.delete fails on a directory that isn't empty.
        // For a plain file listFiles returns null, and the file is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static String readFileContent(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Closing the reader also closes the stream passed in, so the caller can't read from it
        // afterwards.
        try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        }
        return sb.toString();
    }

    /** Writes the text to the app's files folder under the given name. */
    public static boolean saveToFile(String fileName, String contents, Context context) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        // Replaces any existing file of that name.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(contents.getBytes(StandardCharsets.UTF_8));
        }
        // True once the file exists. A write failure throws instead of returning false.
        return file.exists();
    }

    public static String convertSafeHtmlString(String text) {
        // Null gives an empty string; any other text is escaped for HTML.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    public static void timeStamp(String label) {
        Log.d(TAG, label + " at " + System.currentTimeMillis());
    }

    // ---- time ----

    public static long convertDaysToMillis(long days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static long convertMinutesToMillis(long minutes) {
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    /** A date given as epoch milliseconds or as yyyy-MM-dd; today when it can't be read. */
    public static Date getDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                // A digits-only string is always read as epoch milliseconds, so a year given alone
                // becomes a moment near the epoch.
                return new Date(Long.parseLong(date.trim()));
            } catch (NumberFormatException e) {
                try {
                    // Parsed with the US locale in the default time zone, giving midnight of that
                    // day.
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim());
                } catch (ParseException ignored) {
                    // falls through to today
                }
            }
        }
        // Empty, null or unreadable input gives the current time.
        return new Date();
    }

    /** The start of the day (local time) of the date, in milliseconds. */
    public static long trucate(Date date) {
        // Uses the default time zone, so the same instant can truncate to different values in
        // different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---- vault lists ----

    /** Adds the age of an item ("today", "yesterday", "this week", "this month", "older") as "date". */
    public static void setDateSearchCriteria(long diffDays, Map<String, String> searchCriteria) {
        String age;
        // Zero or negative (a future date) counts as today. 1 gives yesterday, 2 to 6 this week, 7
        // to 30 this month, and 31 or more older.
        if (diffDays <= 0) {
            age = "today";
        } else if (diffDays == 1) {
            age = "yesterday";
        } else if (diffDays < 7) {
            age = "this week";
        } else if (diffDays < 31) {
            age = "this month";
        } else {
            age = "older";
        }
        searchCriteria.put("date", age);
    }

    /** True when any searchable value contains the filter, ignoring case. */
    public static boolean getSearchResult(Map<String, String> searchCriteria, String filter) {
        // Both sides are lower-cased with the default locale. The filter must not be null.
        String needle = filter.toLowerCase(Locale.getDefault());
        for (Map.Entry<String, String> entry : searchCriteria.entrySet()) {
            // The fav entry is skipped so its flag value never matches a search; null values are
            // skipped too.
            if ("fav".equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            // For example, a title of "My Bank" with filter "bank" returns true at that entry.
            if (entry.getValue().toLowerCase(Locale.getDefault()).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    public static String generateIdsSummary(String name, String address, String city) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{name, address, city}) {
            // Null or blank parts are left out, and the rest are trimmed and joined with ", ".
            // ("Home", "  ", " City ") gives "Home, City".
            if (part != null && !part.trim().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    /** The name followed by the last four characters of the number, masked: "Visa ****1234". */
    public static String generateWalletSummary(String name, String number) {
        String summary = name == null ? "" : name.trim();
        if (number != null && !number.trim().isEmpty()) {
            String digits = number.trim();
            // A number of four characters or fewer is kept whole. Number "12" with no name gives
            // "****12", and "Card" with " 1234567890 " gives "Card ****7890".
            String last = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
            summary = summary.isEmpty() ? "****" + last : summary + " ****" + last;
        }
        return summary;
    }
}
