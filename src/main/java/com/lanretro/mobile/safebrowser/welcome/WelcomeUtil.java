/*
 * Bridges the welcome page's JavaScript to the app. One shared instance is registered on the
 * active tab's WebView as welcomeassistant. The page then calls doAction with strings such as
 * history or nsb:objcx:command:parameters, or calls the @JavascriptInterface methods directly.
 * doAction maps each string to a Command and either returns JSON (localized strings, bookmarks,
 * history) or runs a side effect: a confirmation dialog, a setting change or a new activity. The
 * activity and WebView are looked up through the active tab on every call, except
 * cancelAddBookmark, which uses the activity passed to setBookmarkActivity. currentPage is shared
 * state: showSetting and updateCurrentPage write it, and getCurrentPage reads it once and resets
 * it.
 */
package com.lanretro.mobile.safebrowser.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.partner.PartnerUtil;
import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.history.History;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.safebrowser.ui.AboutDialog;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.Commander;
import com.lanretro.mobile.safebrowser.ui.CustomDialogPopup;
import com.lanretro.mobile.safebrowser.ui.phone.PhoneTutorialPageActivity;
import com.lanretro.mobile.safebrowser.ui.tablet.TabletTutorialPageActivity;
import com.lanretro.mobile.safebrowser.util.DefaultBookmarks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeUtil {
    private static final String TAG = "WelcomeUtil";

    /**
     * Created lazily by createInstance; each getInstance call reassigns it with the same object.
     */
    private static WelcomeUtil instance;
    /**
     * Page the welcome page should open next; getCurrentPage returns it once and then resets it to
     * bookmarks.
     */
    public String currentPage = "bookmarks";
    private BaseTabManager tabManager;
    /**
     * Set by setBookmarkActivity and finished by cancelAddBookmark, which addBookmark also calls,
     * so it must be set before either runs.
     */
    private Activity activity;

    private WelcomeUtil() {
    }

    /**
     * Builds the key-to-label table the page uses for its texts from app resources; it is reached
     * only for INIT_STRINGS and needs an active activity.
     */
    private Map<String, String> getLocalizedStrings() {
        Map<String, String> map = new HashMap<>();
        map.put("confirm_clear_history_btn", getActivity2().getString(R.string.clear_history));
        map.put("cancel_clear_history_btn", getActivity2().getString(R.string.cancel));
        map.put("bookmarks_editing_title", getActivity2().getString(R.string.editing_bookmark));
        map.put("bookmarks_edit_title", getActivity2().getString(R.string.edit_bookmarks));
        map.put("bookmarks_save_edit_mode", getActivity2().getString(R.string.done));
        map.put("header_action_text", getActivity2().getString(R.string.edit));
        map.put("recent", getActivity2().getString(R.string.recent));
        map.put("last7days", getActivity2().getString(R.string.last_7_days));
        map.put("last30days", getActivity2().getString(R.string.last_30_days));
        map.put("clear_history_icon", getActivity2().getString(R.string.clear_history));
        map.put("clear_cookies_icon", getActivity2().getString(R.string.clear_cookies));
        map.put("clear_cache_icon", getActivity2().getString(R.string.clear_cache));
        map.put("help_icon", getActivity2().getString(R.string.help));
        map.put("report_issue_icon", getActivity2().getString(R.string.report_an_issue));
        map.put("rate_app_icon", getActivity2().getString(R.string.rate_our_app));
        map.put("about_icon", getActivity2().getString(R.string.about));
        map.put("enable_location_icon", getActivity2().getString(R.string.settings_enable_location));
        map.put("enable_safesearch_icon", getActivity2().getString(R.string.settings_enable_safe_search));
        map.put("set_default_browser_icon", getActivity2().getString(R.string.set_default_browser));
        map.put("downloads_icon", getActivity2().getString(R.string.downloads));
        map.put("reset_browser_icon", getActivity2().getString(R.string.reset_browser));
        map.put("delete_string", getActivity2().getString(R.string.delete));
        return map;
    }

    /**
     * Resolves the active tab's activity on every call and returns null when there is no active
     * tab fragment or it has no activity, which is why callers re-check it instead of keeping a
     * reference.
     */
    private FragmentActivity getActivity2() {
        if (BaseTabManager.getInstance().getActiveTabFragment() == null) return null;
        if (BaseTabManager.getInstance().getActiveTabFragment().getActivity() == null) return null;
        return BaseTabManager.getInstance().getActiveTabFragment().getActivity();
    }

    /**
     * Serializes the label map to a flat JSON object of string keys to string values, which
     * doAction returns for INIT_STRINGS.
     */
    private String getLocalizedStringsJson() {
        Map<String, String> stringDict = getLocalizedStrings();
        Gson gson = new Gson();
        return gson.toJson(stringDict);
    }

    /**
     * Casts the active tab fragment to BaseBrowser to reach its WebView, which the confirmation
     * dialogs receive and showSetting reloads.
     */
    private WebView getWebView2() {
        return ((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment()).getWebView();
    }

    /**
     * The outer test skips locking once the instance exists, and the second test inside the lock
     * keeps two threads from both creating one.
     */
    private static WelcomeUtil createInstance() {
        if (instance == null) {
            synchronized (WelcomeUtil.class) {
                if (instance == null) {
                    instance = new WelcomeUtil();
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * Both overloads go through createInstance, so every caller and every bridge registration
     * share one object and its currentPage.
     */
    public static WelcomeUtil getInstance() {
        instance = createInstance();
        return instance;
    }

    /**
     * Also records which page to open next; showSetting re-registers the bridge through this
     * overload so the reloaded page can read it with getCurrentPage.
     */
    public static WelcomeUtil getInstance(String currentPage) {
        instance = createInstance();
        instance.setCurrentPage(currentPage);
        return instance;
    }

    /**
     * Method to check whether there's other default browser component on user's device.
     * Currently, it is used to detect the presence of other default browser so that our
     * default-browser-setting dialog will not display when another browser is already the default
     *
     * @return true if there exsits other component as default browser; false otherwise
     */
    private boolean hasOtherDefaultBrowser() {
        // When no activity is active, the name is empty, which is not equal to android, so this
        // also reports another default browser.
        String defaultComponentName = getDefaultBrowserAppPageName();
        // If user hasn't chosen a default browser, defaultComponentName should be
        // "android" (the pop-up for chooser query); if other browser component been
        // set as default browser, defaultComponentName should be some application's package name
        return !TextUtils.equals(defaultComponentName, "android");
    }

    /**
     * Start up system standard browser-chooser activity, where user could tap to set
     * other browser component as default browser
     */
    private void openBrowserChooser() {
        // Sends a browsable http VIEW intent addressed by class name to the platform's
        // ResolverActivity so the system chooser lists browsers; any exception, such as that class
        // not being startable, is caught and printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setClassName("android", "com.android.internal.app.ResolverActivity");
            getActivity2().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offset of the parameters that follow the given command and its separator.
     */
    private int getCommandOffset(Command CMD) {
        // Wire string length plus one for the separating colon; nsb:objcx:addbookmark has 21
        // characters, so its parameters start at index 22, and shorter input makes the callers'
        // substring throw.
        return CMD.toString().length() + 1;
    }

    /**
     * Saves with the current time and null for the two middle arguments; success means Bookmarks
     * did not return -1.
     */
    public boolean addBookMarks(String objUrl, String objTitle) {
        long id = Bookmarks.addBookmark(objUrl, objTitle, null, null, System.currentTimeMillis());
        return isSuccess(id);
    }

    @JavascriptInterface
    public void addBookmark(String bookmark) {
        // The parameters are title----url; for example, Home----pageurl splits into info[0] Home
        // and info[1] pageurl, so the separator must be present.
        String result = bookmark.substring(getCommandOffset(Command.ADD_BOOKMARK));
        String[] info = result.split("----");
        Bookmarks.addBookmark(info[1], info[0], null, null, System.currentTimeMillis());
        // A finished add closes the add-bookmark activity exactly as a cancel does.
        cancelAddBookmark();
    }

    @JavascriptInterface
    public void cancelAddBookmark() {
        activity.finish();
    }

    @JavascriptInterface
    public void clearBrowserHistory() {
        // Deletes all history at once with no prompt; the CLEAR_HISTORY command goes through
        // confirmClearHistory instead.
        History.deleteAllHistory();
    }

    @JavascriptInterface
    public void confirmClearCache() {
        // Only shows a confirmation dialog tagged CLEAR_CACHE that is given the WebView and the
        // command; nothing is cleared here, and nothing happens without an active activity.
        if (getActivity2() != null) {
            String message = getActivity2().getResources().getString(R.string.clear_cache_question);
            CustomDialogPopup dialogPopup = new CustomDialogPopup(getActivity2(), getWebView2(), Command.CLEAR_CACHE, message);
            dialogPopup.show();
        }
    }

    @JavascriptInterface
    public void confirmClearCookies() {
        // Same pattern as confirmClearCache, with the dialog tagged CLEAR_COOKIES.
        if (getActivity2() != null) {
            String message = getActivity2().getResources().getString(R.string.clear_cookies_question);
            CustomDialogPopup dialogPopup = new CustomDialogPopup(getActivity2(), getWebView2(), Command.CLEAR_COOKIES, message);
            dialogPopup.show();
        }
    }

    @JavascriptInterface
    public void confirmClearHistory() {
        // Same pattern again, with the dialog tagged CLEAR_HISTORY.
        if (getActivity2() != null) {
            String message = getActivity2().getResources().getString(R.string.clear_history_question);
            CustomDialogPopup dialogPopup = new CustomDialogPopup(getActivity2(), getWebView2(), Command.CLEAR_HISTORY, message);
            dialogPopup.show();
        }
    }

    @JavascriptInterface
    public void defaultBrowser(String jsonstring) {
        // The parameter is the checkbox state; Boolean.valueOf treats only a case-insensitive
        // "true" as true, so any other text takes the unchecked branch.
        String result = jsonstring.substring(getCommandOffset(Command.DEFAULT_BROWSER));
        Boolean checked = Boolean.valueOf(result);

        // Unchecked offers to make this app the default; checked clears this app's
        // preferred-activity entries and reloads the settings page.
        if (!checked) {
            showSettingBrowserDialog();
        } else {
            if (getActivity2() != null) {
                getActivity2().getPackageManager().clearPackagePreferredActivities(getActivity2().getPackageName());
            }
            showSetting(Command.SETTING.toString());
        }
    }

    public void deleteBookMarks(String itemUrl) {
        Bookmarks.deleteBookmark(itemUrl);
    }

    @JavascriptInterface
    public void deleteBookmark(String str) {
        // NSBCommand:Command:url
        String url = str.substring(getCommandOffset(Command.DELETE_BOOKMARK));
        // Everything after the prefix and colon is the URL, so a URL with its own colons stays
        // whole.
        deleteBookMarks(url);
    }

    public void deleteHistory(String Id) {
        History.deleteSelectedHistory(Id);
    }

    /**
     * @param str query string from jscode. It should fit the static format -> command:parameters
     *            where command is one of javascript command, parameters can be any user data
     *            if the command doesn't demand parameters, we can use empty array instead of null
     *            type
     * @return the data returned to jscode
     */
    @JavascriptInterface
    public String doAction(String str) {
        // Null or blank input gets the same empty reply as unknown and side-effect commands.
        if (str == null || TextUtils.isEmpty(str.trim())) {
            return "";
        }
        // This exact lookup matches only a bare command string such as history or initstrings.
        Command CMD = Command.fromString(str);

        if (str.startsWith("nsb:objcx:")) {
            // For prefixed input the regex keeps nsb:objcx: plus the word characters after it and
            // drops the rest; nsb:objcx:enablelocation:true becomes nsb:objcx:enablelocation.
            // Handlers still receive the full string and cut their parameters by offset.
            CMD = Command.fromString(str.replaceAll("(nsb:objcx:\\w+)(:*)(.*)", "$1"));
        }

        if (CMD == null) {
            return "";
        }

        // Page-data commands return JSON; every other command runs its handler and falls through
        // to the empty reply.
        switch (CMD) {
            case INIT_STRINGS:
                return getLocalizedStringsJson();

            case BOOKMARK:
                return getBookMark();

            case HISTORY:
            // HISTORY and RECENT both return the recent-history search.
            case RECENT:
                return getHistory(History.Search.RECENT);

            case LAST7DAYS:
                return getHistory(History.Search.LAST_SEVEN_DAYS);

            case LAST30DAYS:
                return getHistory(History.Search.LAST_THIRTY_DAYS);

            case DELETE_BOOKMARK:
                deleteBookmark(str);
                break;

            case EDIT_BOOKMARK:
                editBookmark(str);
                break;

            case CLEAR_HISTORY:
                confirmClearHistory();
                break;

            case SHOW_HELP:
                showHelp();
                break;

            case REPORT_ISSUE:
                reportIssue();
                break;

            case RATE_THIS_APP:
                rateThisApp();
                break;

            case SHOW_ABOUT:
                showAbout();
                break;

            case CLEAR_COOKIES:
                confirmClearCookies();
                break;

            case CLEAR_CACHE:
                confirmClearCache();
                break;

            case RESET_BROWSER:
                resetBrowser();
                break;

            case ADD_BOOKMARK:
                addBookmark(str);
                break;

            case ADD_BOOKMARK_CANCELLED:
                cancelAddBookmark();
                break;

            case DOWNLOAD:
                download();
                break;

            case DEFAULT_BROWSER:
                defaultBrowser(str);
                break;

            case ENABLEDSAFESEARCH:
                enableSafeSearch(str);
                break;
            case PING:
                ping(str);
                break;
            case ENABLELOCATION:
                enableLocation(str);
                break;

            case UPDATE_CURRENT_TAB:
                updateCurrentPage(str);
                break;

            // SETTING, SHOW_DIALOG, TUTORIAL_FINISHED and CLEAR_ALL have no case here and only get
            // the empty reply.
            default:
                break;
        }

        return "";
    }

    /**
     * Performs the full reset; doAction only shows the RESET_BROWSER dialog. Settings are restored
     * only when an activity is active, but cache, cookies, history and bookmarks are cleared in
     * every case before the settings page is reloaded.
     */
    public void doReset() {
        if (getActivity2() != null) {
            // Clearing this app's preferred activities drops it as the default handler.
            getActivity2().getPackageManager().clearPackagePreferredActivities(getActivity2().getPackageName());

            // Safe search goes back to on when isBrowserEmbedded is true and to off otherwise.
            if (ConfigurationManager.getInstance().isBrowserEmbedded()) {
                ConfigurationManager.getInstance().setSafeSearchEnabled(true);
            } else {
                ConfigurationManager.getInstance().setSafeSearchEnabled(false);
            }

            // Location is switched back on, while every per-site geolocation grant and the
            // location_pref preferences are wiped; commit writes them synchronously.
            ConfigurationManager.getInstance().setLocationEnable(true);
            GeolocationPermissions.getInstance().clearAll();
            getActivity2().getSharedPreferences("location_pref", 0)
                    .edit().clear().commit();
        }
        // removeCache only sends an intent and is skipped without an activity; cookies are cleared
        // through the process-wide CookieManager.
        removeCache();
        removeAllCookies();
        History.deleteAllHistory();
        Bookmarks.deleteAllBookmark();
        DefaultBookmarks defaultBookmarks = new DefaultBookmarks();
        // Reloads the welcome page on its settings view so it shows the reset values.
        showSetting(Command.SETTING.toString());
    }

    @JavascriptInterface
    public void download() {
        // Opens the system downloads list; skipped when no activity is active.
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        if (getActivity2() != null) {
            getActivity2().startActivity(intent);
        }
    }

    @JavascriptInterface
    public void editBookmark(String str) {
        // The parameters are oldUrl----newUrl----title; a----b----T passes old URL a, title T and
        // new URL b, so all three parts must be present.
        String result = str.substring(getCommandOffset(Command.EDIT_BOOKMARK));

        String[] info = result.split("----");
        updataeBookMarks(info[0], info[2], info[1]);
    }

    /**
     * Enable javascript interface for location settings
     */
    @JavascriptInterface
    public void enableLocation(String str) {
        String result = str.substring(getCommandOffset(Command.ENABLELOCATION));
        // Only a case-insensitive "true" enables location; any other parameter disables it.
        boolean checked = Boolean.valueOf(result);
        ConfigurationManager.getInstance().setLocationEnable(checked);
    }

    /**
     * Enable javascript interface for SafeSearch settings
     */
    @JavascriptInterface
    public void enableSafeSearch(String str) {
        String result = str.substring(getCommandOffset(Command.ENABLEDSAFESEARCH));
        // Same parsing as enableLocation, applied to the safe search setting.
        boolean checked = Boolean.valueOf(result);
        ConfigurationManager.getInstance().setSafeSearchEnabled(checked);
    }

    @JavascriptInterface
    public String getBookMark() {
        // The whole-cursor count is pinged before getJson reads and closes the cursor.
        Cursor cursor = Bookmarks.getAllBookmarks();
        if (getActivity2() != null) {
            PingImplement.getInstance().pingBookMarkCount(getActivity2(), cursor.getCount());
        }
        return getJson(cursor);
    }

    @JavascriptInterface
    public String getCurrentPage() {
        // Read-once: returns the stored page and resets it to bookmarks, so a later reload with no
        // new setCurrentPage opens bookmarks.
        String thisPage = currentPage;
        currentPage = "bookmarks";
        return thisPage;
    }

    /**
     * Returns the package that resolves a plain http VIEW intent with default-only matching, or an
     * empty string without an active activity; isDefaultBrowser compares it with this app's
     * package.
     */
    public String getDefaultBrowserAppPageName() {
        final String httpUrl = "http://www.sample.example";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (getActivity2() == null) {
            return "";
        }
        ResolveInfo resolveInfo = getActivity2().getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = resolveInfo.activityInfo.packageName;
        return packageName;
    }

    /**
     * Returns all history, unlike the History.Search overload that doAction uses.
     */
    public String getHistory() {
        Cursor cursor = History.getAllHistory();
        return getJson(cursor);
    }

    /**
     * Reads column 1 as the title and column 2 as the URL, so Bookmarks and History cursors must
     * share that layout. Titles are percent-encoded, keeping letters, digits and the listed
     * characters, so the page must decode them; URLs pass unchanged. An empty cursor gives [], and
     * on a read error the rows gathered so far are still serialized.
     */
    public String getJson(Cursor cursor) {
        List<Info> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String title = cursor.getString(1);
                String url = cursor.getString(2);
                list.add(new Info(Uri.encode(title, "_-!.~'()*:,;&%"), url));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    /**
     * Returns the localized title for the given page key, or the key itself if unknown.
     */
    @JavascriptInterface
    public String getLocalizedTitle(String key) {
        // Maps the three page keys to resource titles and returns any other key, such as recent,
        // unchanged; the known keys need an active activity.
        if (key.equals("bookmarks")) {
            return getActivity2().getResources().getString(R.string.bookmarks);
        } else if (key.equals("history")) {
            return getActivity2().getResources().getString(R.string.webview_title_for_history);
        } else if (key.equals("settings")) {
            return getActivity2().getResources().getString(R.string.settings_menu);
        }
        return key;
    }

    public BaseTabManager getTabManager() {
        return tabManager;
    }

    public void helpAndSupport(String url) {
        // Opens the URL in a new tab of the host activity class through Commander.
        Commander.sendNewTabIntent(getActivity2(), url, BaseHostActivity.getHostClass());
    }

    @JavascriptInterface
    public boolean isBrowserEmbedded() {
        return ConfigurationManager.getInstance().isBrowserEmbedded();
    }

    @JavascriptInterface
    public boolean isDefaultBrowser() {
        // True only when the default handler is this app's own package; either outcome is pinged,
        // but no ping is sent when no activity or package name is available.
        if (getActivity2() == null) {
            return false;
        }
        String defaultPackageName = getDefaultBrowserAppPageName();
        if (defaultPackageName == null || "".equals(defaultPackageName)) {
            return false;

        }
        if (TextUtils.equals(defaultPackageName.trim(), getActivity2().getPackageName().trim())) {
            PingImplement.getInstance().pingDefaultBrowser(getActivity2(), true);
            return true;
        } else {
            PingImplement.getInstance().pingDefaultBrowser(getActivity2(), false);
            return false;
        }
    }

    /**
     * Enable get settings about Location
     */
    public String isEnableLocation() {
        return ConfigurationManager.getInstance().getLoggingPreference() ? "on" : "off";
    }

    /**
     * Let get settings about SafeSearch is SafeSearch or pull-out version.
     */
    public String isEnableSafeSearch() {
        return ConfigurationManager.getInstance().getLoggingPreference() ? "on" : "off";
    }

    @JavascriptInterface
    public boolean isJapaneseLang() {
        if (Utils.getLanguage().equals("ja")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enable get settings about Location
     */
    @JavascriptInterface
    public boolean isLocationEnable() {
        return ConfigurationManager.getInstance().getLocationEnable();
    }

    /**
     * Let get settings about SafeSearch is SafeSearch or pull-out version.
     */
    @JavascriptInterface
    public boolean isSafeSearchEnable() {
        return ConfigurationManager.getInstance().getSafeSearchEnabled();
    }

    /**
     * Let get settings about SafeSearch is SafeSearch or pull-out version.
     */
    @JavascriptInterface
    public boolean isSafeSearchVisible() {
        // The safe search option is shown only when both the country and language checks in Utils
        // pass.
        return Utils.isAskCountry() && Utils.isAskLanguage();
    }

    public boolean isSuccess(long rc) {
        // -1 is the failure value from Bookmarks add and update.
        return rc != -1;
    }

    @JavascriptInterface
    public void ping(String msg) {
        // The parameter picks the ping: I_1 sends the bookmarked-page-view ping and O_1 the
        // history-view ping; any other value, or no active activity, sends nothing.
        String command = msg.substring(getCommandOffset(Command.PING));
        if (getActivity2() != null) {
            if ("I_1".equals(command)) {
                PingImplement.getInstance().pingBookmarkedPageView(getActivity2());
            } else if ("O_1".equals(command)) {
                PingImplement.getInstance().pingHistoryView(getActivity2());
            }
        }
    }

    @JavascriptInterface
    public void rateThisApp() {
        if (getActivity2() != null) {
            // Tries a market: link first; if no installed app handles it, the same intent is
            // pointed at the Play Store web page for this package.
            Uri uri = Uri.parse("market://details?id=" + getActivity2().getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            if (getActivity2().getPackageManager().queryIntentActivities(goToMarket, 0).size() <= 0) {
                goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                        getActivity2().getApplicationContext().getPackageName()));
            }
            getActivity2().startActivity(goToMarket);
        }
    }

    public void removeAllCookies() {
        CookieManager cookie = CookieManager.getInstance();
        cookie.removeAllCookie();
    }

    public void removeCache() {
        if (getActivity2() != null) {
            // Clearing is delegated to Commander by intent and doesn't happen in this method.
            Commander.sendClearCacheIntent(getActivity2());
        }
    }

    @JavascriptInterface
    public void reportIssue() {
        // The base URL comes from configuration; when it is missing or empty the method logs and
        // opens nothing.
        String strUrl = ConfigurationManager.getInstance().getConfigValue(
                "report_problem_url", null);
        if (strUrl == null || strUrl.isEmpty()) {
            Log.d(TAG, "Empty app url from app_default.properties");
            return;
        }
        // Partner users get extra query parameters after "?" before the language-specific URL is
        // derived.
        if (PartnerUtil.INSTANCE.isPartnerUser()) {
            strUrl += "?" + PartnerUtil.getPartnerAppendURLParams();
        }
        strUrl = Utils.getLangSpecificReportIssueUrl(strUrl);
        // The feedback flag is set just before the final URL opens in a new tab.
        ConfigurationManager.getInstance().setFeedbackFlag(true);
        Commander.sendNewTabIntent(getActivity2(), strUrl, BaseHostActivity.getHostClass());
    }

    @JavascriptInterface
    public void resetBrowser() {
        // Only shows the confirmation dialog tagged RESET_BROWSER; no data is reset here.
        if (getActivity2() != null) {
            String message = getActivity2().getResources().getString(R.string.reset_browser_question);
            CustomDialogPopup dialogPopup = new CustomDialogPopup(getActivity2(), getWebView2(), Command.RESET_BROWSER, message);
            dialogPopup.show();
        }
    }

    public void setBookmarkActivity(Activity activity) {
        // Must be called before addBookmark or cancelAddBookmark, both of which finish this
        // activity.
        this.activity = activity;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setTabManager(BaseTabManager tm) {
        tabManager = tm;
    }

    @JavascriptInterface
    public void showAbout() {
        if (getActivity2() != null) {
            AboutDialog aboutDialog = new AboutDialog(getActivity2());
            aboutDialog.show();
        }
    }

    @JavascriptInterface
    public void showHelp() {
        if (getActivity2() != null) {
            // The help ping is sent first, then phone or tablet tutorial activity is chosen by the
            // configured device type.
            PingImplement.getInstance().pingHitOnHelp(getActivity2());
            Intent intent;
            if ((ConfigurationManager.getInstance()).isDeviceTypePhone()) {
                intent = new Intent(getActivity2(), PhoneTutorialPageActivity.class);
            } else {
                intent = new Intent(getActivity2(), TabletTutorialPageActivity.class);
            }
            getActivity2().startActivity(intent);
        }
    }

    public void showSetting(String greeting) {
        if (getActivity2() != null) {
            // The WebView work runs on the UI thread, and the WebView is looked up when the
            // Runnable runs, not when it is posted.
            getActivity2().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-registers the shared bridge with greeting as the page to open, which
                    // getCurrentPage returns once after the reload.
                    getWebView2().addJavascriptInterface(WelcomeUtil.getInstance(greeting), "welcomeassistant");
                    getWebView2().loadUrl(UrlMap.urlMap.get("about:welcome"));
                }
            });
        }
    }

    /**
     * Shows a toast if another browser is already the default; otherwise shows a dialog
     * whose button opens the system browser chooser.
     */
    public void showSettingBrowserDialog() {
        if (hasOtherDefaultBrowser()) {
            Toast.makeText(getActivity2(), R.string.exsit_default_browser, Toast.LENGTH_SHORT).show();
            return;
        }
        // Builds the dialog from the setting_default_browser_dialog layout and picks the
        // illustration by isBrowserEmbedded; this path needs an active activity.
        ScrollView dialogView = (ScrollView) getActivity2().getLayoutInflater().inflate(R.layout.setting_default_browser_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.setting_default_browser_textview1);
        TextView subTitle = (TextView) dialogView.findViewById(R.id.setting_default_browser_textview2);
        Button button = (Button) dialogView.findViewById(R.id.setting_default_browser_button);
        title.setText(R.string.choose_norton_identity_safe_1);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.image_defbrowser);
        if (ConfigurationManager.getInstance().isBrowserEmbedded()) {
            imageView.setImageResource(R.drawable.pict_defaultbrowser_idsafe_02);
        } else {
            imageView.setImageResource(R.drawable.pict_defaultbrowser_02);
        }
        dialogView.findViewById(R.id.setting_default_browser_grid_layout).setVisibility(View.VISIBLE);
        subTitle.setText(R.string.comfirm_your_selection);
        // show() both builds and displays the dialog, and the returned handle lets the button
        // dismiss it after starting the chooser.
        final AlertDialog show = new AlertDialog.Builder(getActivity2()).setView(dialogView).show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowserChooser();
                show.dismiss();
            }
        });

    }

    public boolean updataeBookMarks(String itemUrl, String itemTitle, String itemNewurl) {
        // Finds the bookmark by its old URL and passes null as the first argument; success means
        // Bookmarks did not return -1.
        long id = Bookmarks.updateBookmarkTitleUrl(null, itemUrl, itemTitle, itemNewurl);
        return isSuccess(id);
    }

    @JavascriptInterface
    public void updateCurrentPage(String str) {
        // Everything after the prefix and colon becomes currentPage;
        // nsb:objcx:updatecurrenttab:history sets history.
        String result = str.substring(getCommandOffset(Command.UPDATE_CURRENT_TAB));
        setCurrentPage(result);
    }

    @JavascriptInterface
    public String getHistory(History.Search identifier) {
        // doAction uses this for the recent, last-7-days and last-30-days views, and getJson reads
        // and closes the cursor.
        Cursor cursor = History.getHistory(identifier);
        return getJson(cursor);
    }
}
