package com.lanretro.mobile.safebrowser;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevo.testing.DeviceKeyStore;
import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity;
import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.history.History;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.CombinedBarSuggestion;
import com.lanretro.mobile.safebrowser.ui.phone.FindDialog;
import com.lanretro.mobile.safebrowser.ui.phone.WebFragment;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;
import com.lanretro.mobile.wrsc.WRSClientResponse;
import com.lanretro.mobile.wrsc.WRSWorkAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser's jobs from its host activity. Robolectric's WebView renders nothing: the tests check the URL
 * and the page HTML the browser hands it, and play the WebViewClient and page callbacks a page would make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserTestApp.class, shadows = ShadowWebIconDatabase.class)
public class BrowserHostTest {
    private BrowserTestHost host;

    @Before
    public void startHost() {
        DeviceKeyStore.install();
        // the device is online
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        ConfigurationManager.getInstance().loadDefaultProperties()
                .setProperty("phone_host_activity_name", BrowserTestHost.class.getName());
        Intent intent = new Intent().putExtra("key_url", "about:welcome");
        ActivityController<BrowserTestHost> controller = Robolectric.buildActivity(BrowserTestHost.class, intent).setup();
        host = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebFragment activeTab() {
        return (WebFragment) BaseTabManager.getInstance().getActiveTabFragment();
    }

    private static WebView webView() {
        return activeTab().getWebView();
    }

    private static String loaded() {
        idle();
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private static WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    private static String fileOf(String fileUrl) throws Exception {
        return new String(Files.readAllBytes(new File(fileUrl.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
    }

    private static String json(String command) {
        return WelcomeUtil.getInstance().doAction(command);
    }

    private void startPrivate() {
        host.onNewIntent(new Intent().putExtra("cmd_id", 4));
        idle();
    }

    /** The safety-rating lookup the tab started, if any. */
    private static Object ratingTask() throws Exception {
        java.lang.reflect.Field task = BaseBrowser.class.getDeclaredField("wrsTask");
        task.setAccessible(true);
        return task.get(activeTab());
    }

    /** The page finishing a load, as the WebView reports it. */
    private static void pageLoads(String url) {
        webView().loadUrl(url);
        client().onPageStarted(webView(), url, null);
        client().onPageFinished(webView(), url);
        idle();
    }

    @Test
    public void typedUrlOpensInTheTabAndWelcomePageIsBuilt() throws Exception {
        assertEquals(1, BaseTabManager.getInstance().size());
        String welcome = loaded();
        assertTrue(welcome, welcome.endsWith("/files/welcome_page.html"));
        assertTrue(fileOf(welcome).contains("welcomeassistant"));

        activeTab().loadUrl("https://www.example.com/page");
        assertEquals("https://www.example.com/page", loaded());
    }

    @Test
    public void whiteListedUrlPassesUnratedAndBadRatingShowsBlockPageThatContinues() throws Exception {
        // the app's entry screen loads the white list at start
        BrowserQuery.getInstance().initWhiteList();
        String listed = "https://www.example.com/a";
        activeTab().loadUrl(listed);
        assertEquals(listed, loaded());
        assertNull(ratingTask());

        String bad = "http://malware.test/download";
        assertFalse(BrowserQuery.getInstance().check(bad));
        activeTab().loadUrl(bad);
        assertEquals(bad, loaded());

        // the rating the safety-rating task hands back for the page
        WRSClientResponse rating = new WRSClientResponse();
        rating.setRatingType(WRSClientResponse.RatingType.BAD);
        activeTab().onRatingTaskCompleted(WRSWorkAsyncTask.RequestType.NOTIFY_RESULT, bad, rating);
        String blockPage = loaded();
        assertTrue(blockPage, blockPage.endsWith("/malicious_waring.html"));
        String html = fileOf(blockPage);
        assertTrue(html.contains("href=\"nsb:android:continue:" + bad + "\""));
        assertTrue(html.contains(host.getString(R.string.wp_blocked_reason)));

        // the page sits at its device path, which UrlMap names
        webView().loadUrl(UrlMap.WANRING_PAGE_URL);
        assertTrue(client().shouldOverrideUrlLoading(webView(), "nsb:android:continue:" + bad));
        assertEquals(bad, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void bookmarksAddListEditDelete() throws Exception {
        for (String[] bookmark : new String[][] {{"First <b>", "https://first.example/"}, {"Second", "https://second.example/x"}}) {
            Intent intent = new Intent(host, AddBookmarkActivity.class)
                    .putExtra(AddBookmarkActivity.TITLE, bookmark[0]).putExtra(AddBookmarkActivity.URL, bookmark[1]);
            AddBookmarkActivity add = Robolectric.buildActivity(AddBookmarkActivity.class, intent).setup().get();
            WebView page = add.findViewById(R.id.webView1);
            String html = fileOf(shadowOf(page).getLastLoadedUrl());
            assertTrue(html.contains("value=\"" + android.text.TextUtils.htmlEncode(bookmark[0]) + "\""));
            WelcomeUtil bridge = (WelcomeUtil) shadowOf(page).getJavascriptInterface("welcomeassistant");
            bridge.doAction("nsb:objcx:addbookmark:" + bookmark[0] + "----" + bookmark[1]);
            assertTrue(add.isFinishing());
        }
        String list = json("bookmarks");
        assertTrue(list, list.contains("https://first.example\"") && list.contains("https://second.example/x"));

        json("nsb:objcx:editbookmark:https://second.example/x----Renamed----https://renamed.example/");
        list = json("bookmarks");
        assertTrue(list, list.contains("Renamed") && list.contains("https://renamed.example/") && !list.contains("second.example"));

        json("nsb:objcx:deletebookmark:https://first.example");
        list = json("bookmarks");
        assertFalse(list, list.contains("first.example"));
    }

    @Test
    public void historyIsRecordedAndListedButNotInPrivateTabs() {
        pageLoads("https://news.example/today");
        pageLoads("https://news.example/today");
        pageLoads("https://other.example/");
        assertTrue(json("recent").contains("https://news.example/today"));
        assertTrue(json("last30days").contains("https://other.example/"));
        assertEquals(2, History.getURLVisit("https://news.example/today"));
        Cursor mostVisited = History.getHistory(History.Search.MOST_VISITED_SITES);
        assertTrue(mostVisited.moveToFirst());
        assertEquals("https://news.example/today", mostVisited.getString(mostVisited.getColumnIndexOrThrow("url")));
        mostVisited.close();

        startPrivate();
        pageLoads("https://secret.example/");
        assertFalse(json("last30days").contains("secret.example"));
    }

    @Test
    public void typedTextSuggestsFromHistoryAndBookmarksAndSearchesWithTheEngine() throws Exception {
        pageLoads("https://weather.example/forecast");
        Bookmarks.addBookmark("https://weatherstation.example", "Weather station", null, null, System.currentTimeMillis());

        activeTab().getView().findViewById(R.id.title_bar_address).performClick();
        EditText address = activeTab().getView().findViewById(R.id.title_bar_address_edittext);
        assertTrue(address.isShown());
        address.setText("weather");
        ListView list = activeTab().getView().findViewById(R.id.phone_combinedbar_list);
        ListAdapter adapter = null;
        // the suggestions are gathered on a worker thread; the engine's part fails fast without a network
        for (int i = 0; i < 300 && adapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            adapter = list.getAdapter();
            if (adapter == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(adapter);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            CombinedBarSuggestion suggestion = (CombinedBarSuggestion) adapter.getItem(i);
            shown.append(suggestion.getTitle()).append(' ').append(suggestion.getSubtitle()).append(' ');
        }
        assertTrue(shown.toString(), shown.toString().contains("https://weather.example/forecast"));
        assertTrue(shown.toString(), shown.toString().contains("https://weatherstation.example"));

        activeTab().getView().findViewById(R.id.title_bar_address_go).performClick();
        assertTrue(loaded(), loaded().startsWith("https://www.google.com/search?q=weather"));
    }

    @Test
    public void tabsOpenSwitchCloseAndPrivateModeStartsAndEnds() {
        host.onNewIntent(new Intent().putExtra("cmd_id", 1).putExtra("key_url", "https://second.example/"));
        idle();
        BaseTabManager tabs = BaseTabManager.getInstance();
        assertEquals(2, tabs.size());
        assertEquals("https://second.example/", loaded());
        WebFragment second = activeTab();

        tabs.activeTab(0);
        idle();
        assertFalse(second == activeTab());
        tabs.activeTab(1);
        idle();
        assertTrue(second == activeTab());
        assertTrue(tabs.removeActiveTab());
        idle();
        assertEquals(1, tabs.size());

        startPrivate();
        assertEquals(1, tabs.size());
        assertTrue(loaded(), loaded().endsWith("_private_browsing_page.html"));
        host.onNewIntent(new Intent().putExtra("cmd_id", 5));
        idle();
        assertEquals(1, tabs.size());
        assertTrue(loaded(), loaded().endsWith("/files/welcome_page.html"));
    }

    @Test
    public void findInPageFindsStepsAndCloses() {
        host.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_FIND_TEXT);
        FindDialog find = activeTab().getView().findViewById(R.id.phone_find_dialog);
        assertEquals(View.VISIBLE, find.getVisibility());
        EditText text = (EditText) find.getChildAt(0);
        text.setText("word");
        // the WebView reports its matches
        find.onFindResultReceived(0, 3, true);
        assertEquals("1/3", ((TextView) find.getChildAt(1)).getText().toString());
        find.getChildAt(3).performClick();
        find.onFindResultReceived(1, 3, true);
        assertEquals("2/3", ((TextView) find.getChildAt(1)).getText().toString());
        find.getChildAt(4).performClick();
        assertEquals(View.INVISIBLE, find.getVisibility());
    }

    @Test
    public void downloadGoesToTheDownloadManagerAndItsCompletionOpensTheFile() throws Exception {
        // public folders lie under the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        shadowOf(webView()).getDownloadListener().onDownloadStart("https://files.example/report.pdf", "agent",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1234);
        DownloadManager manager = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        long id = shadowOf(manager).getRequest(0) != null ? 0 : 1;
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("https://files.example/report.pdf", shadowOf(request).getUri().toString());
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent view = shadowOf(host).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("report.pdf"));
    }

    @Test
    public void welcomePageSettingsCommandsReachTheirSettings() {
        ConfigurationManager settings = ConfigurationManager.getInstance();
        json("nsb:objcx:enablesafesearch:false");
        assertFalse(settings.getSafeSearchEnabled());
        json("nsb:objcx:enablesafesearch:true");
        assertTrue(settings.getSafeSearchEnabled());

        pageLoads("https://visited.example/");
        assertTrue(json("recent").contains("visited.example"));
        json("nsb:objcx:clearhistory");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        idle();
        assertFalse(json("recent").contains("visited.example"));

        android.webkit.CookieManager.getInstance().setCookie("https://visited.example/", "k=v");
        json("nsb:objcx:clearcookies");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        idle();
        assertNull(android.webkit.CookieManager.getInstance().getCookie("https://visited.example/"));
    }
}
