/*
 * Drives the browser end to end inside the app's host activity under Robolectric. Each test starts
 * from a fresh launch behind the EULA, with the system HTTP and HTTPS proxy pointed at the local
 * servers so that outside host names reach them. Static helpers act as the user (typing into the
 * address bar, picking host menu items, sending host intents) or as the WebView (loading a page
 * and replaying the client callbacks). They read results back from the active tab's WebView
 * shadow, from the welcome page's bridge and from activities the host starts. The main looper is
 * idled by hand after each step, because posted work runs only then, and tasks that wait on the
 * rating or completion service are polled until their answer arrives.
 */
package com.lanretro.mobile.safebrowser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevo.autofill.testing.Wait;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectActivity;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity;
import com.lanretro.mobile.safebrowser.history.History;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.CombinedBarSuggestion;
import com.lanretro.mobile.safebrowser.ui.RatingActivity;
import com.lanretro.mobile.safebrowser.ui.phone.FindDialog;
import com.lanretro.mobile.safebrowser.ui.phone.WebFragment;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import com.pritario.mfw.BridgeExample;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.lanretro.mobile.idsafe.StartBehindEulaTest.agreeToEula;
import static com.lanretro.mobile.idsafe.StartBehindEulaTest.startFromLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser's jobs from the app's host screen: the app starts from its launcher to its host (which holds the
 * browser's WebFragment) and the user agrees to the EULA; new tabs and private mode (the browser's intents to the host)
 * ask the user to sign in, on the web sign-in page, as a user does.
 * Robolectric's WebView renders nothing: the tests check the URL and page HTML the browser hands it, and play the
 * callbacks a page would make. Site ratings come from the local web rating service, which the test gives them.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowserHostTest {
    /**
     * Static so that the static sign-in helper can reach the servers; it is replaced in each
     * setup.
     */
    static LocalServers servers;
    private HostActivity host;

    @Before
    public void startBehindTheEula() throws Exception {
        servers = JsSide.device();
        JsSide.online();
        // the device's network has an HTTP proxy, the local servers' port (local addresses are not proxied)
        for (String scheme : new String[] {"http", "https"}) {
            // These are Java's standard proxy properties, which URL connections read, so requests
            // for outside names such as unrated.example go to the local servers.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(servers.getPort()));
        }
        // The launcher start yields the host activity, which the tests then drive directly.
        host = (HostActivity) startFromLauncher(RuntimeEnvironment.getApplication());
        assertEquals("success", agreeToEula());
    }

    @After
    public void noProxy() {
        // Clearing all four properties keeps a later test in the same JVM from routing through the
        // previous test's port.
        for (String property : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(property);
        }
    }

    /** The browser's intent for a new tab (Commander.sendNewTabIntent), which reaches the host. */
    static Intent newTab(String url) {
        // The host reads the command from cmd_id and the address from key_url. The tablet test
        // reads key_url back from the intents that the init activities send.
        return new Intent().putExtra("cmd_id", 1).putExtra("key_url", url);
    }

    /**
     * The host has opened the web sign-in page (the browser asks a user who is not signed in to sign in); the page
     * plays its part (BridgeExample.signInOnPage) and hands its result back to the host.
     */
    static void signIn(Activity host) throws Exception {
        // Each call signs in with an address made unique by the nanosecond clock, so repeated
        // sign-ins in one run never reuse an address.
        CloudConnectActivity page = BridgeExample.signInOnPage(servers, "ann" + System.nanoTime() + "@example.com", "secret", host);
        // Hands the page's result intent to the host as its activity result. The idle that follows
        // lets the host process it before the refresh token is checked.
        shadowOf(host).receiveResult(page.getIntent(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
        idle();
        assertFalse(IdscPreference.getRefreshToken().isEmpty());
    }

    static void idle() {
        // Runs every task posted to the main looper that is due now. Host intents, tab changes and
        // loads take effect only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebFragment activeTab() {
        return (WebFragment) BaseTabManager.getInstance().getActiveTabFragment();
    }

    private static WebView webView() {
        return activeTab().getWebView();
    }

    static String loaded() {
        idle();
        // Idling first lets a load the browser posted reach the WebView before its last URL is
        // read.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private static WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    private static String fileOf(String fileUrl) throws Exception {
        return new String(Files.readAllBytes(new File(fileUrl.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
    }

    /** The welcome page's bridge, as its script calls it. */
    private static String json(String command) {
        return WelcomeUtil.getInstance().doAction(command);
    }

    private static View bar(int id) {
        // Looks the view up inside the active tab's fragment, so each id resolves to the current
        // tab's bar.
        return activeTab().getView().findViewById(id);
    }

    /** The user types into the address bar and taps Go. */
    private static void type(String text) {
        // Tapping the address display first shows the edit field, which is hidden until then, as
        // the suggestion test checks.
        bar(R.id.title_bar_address).performClick();
        ((EditText) bar(R.id.title_bar_address_edittext)).setText(text);
        bar(R.id.title_bar_address_go).performClick();
    }

    /** The page finishing a load, as the WebView reports it. */
    private static void pageLoads(String url) {
        // Robolectric's WebView only records the URL. The client's start and finish callbacks are
        // called by hand so the tab takes the page as current and records it in history, which
        // later tests rely on.
        webView().loadUrl(url);
        client().onPageStarted(webView(), url, null);
        client().onPageFinished(webView(), url);
        // the page stays the WebView's URL: the tab's fill script, a javascript: URL, loads no page
        shadowOf(webView()).pushEntryToHistory(url);
        idle();
    }

    /** The safety-rating lookup the tab started, if any. */
    private static Object ratingTask() throws Exception {
        // The lookup is held in the wrsTask field of BaseBrowser, which the active tab extends.
        // The field is null when the tab started no lookup, as for a white-listed address.
        java.lang.reflect.Field task = BaseBrowser.class.getDeclaredField("wrsTask");
        task.setAccessible(true);
        return task.get(activeTab());
    }

    /** The tab's safety-rating lookup has its answer from the rating service and has handed it to the tab. */
    private static void rated() {
        // Polls until the lookup task has finished. A reflection failure, or a null task whose
        // status cannot be read, ends the wait as an AssertionError and fails the test.
        Wait.until(() -> {
            try {
                return ((AsyncTask<?, ?, ?>) ratingTask()).getStatus() == AsyncTask.Status.FINISHED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void typedUrlsOpenWhiteListedUnratedAndBlockedWithTheirRating() throws Exception {
        String welcome = loaded();
        // Right after the EULA the tab shows the welcome page from the app's files. Its HTML names
        // the welcomeassistant bridge that the page script calls.
        assertTrue(welcome, welcome.endsWith("/files/welcome_page.html"));
        assertTrue(fileOf(welcome).contains("welcomeassistant"));

        // the app's entry screen loaded the white list at start
        type("https://www.example.com/a");
        assertEquals("https://www.example.com/a", loaded());
        // A white-listed address loads with no rating lookup at all.
        assertNull(ratingTask());

        // an unlisted page is looked up at the rating service: unrated, it stays; rated dangerous, the block page
        // takes its place
        servers.rate("malware.test", "b", "RU", 3600);
        type("https://unrated.example/");
        // unrated.example is not on the white list, so typing it starts a lookup.
        assertNotNull(ratingTask());
        rated();
        // With no rating on record, the typed page stays loaded.
        assertEquals("https://unrated.example/", loaded());
        String bad = "http://malware.test/download";
        type(bad);
        rated();
        // For the rated host, the tab replaces the page with the block page from its files.
        String blockPage = loaded();
        assertTrue(blockPage, blockPage.endsWith("/malicious_waring.html"));
        String html = fileOf(blockPage);
        // The block page's continue link carries the blocked URL after the nsb:android:continue:
        // prefix, which is how the tab reopens it.
        assertTrue(html.contains("href=\"nsb:android:continue:" + bad + "\""));
        assertTrue(html.contains(host.getString(R.string.wp_blocked_reason)));

        // the page sits at its device path, which UrlMap names; the user continues anyway
        webView().loadUrl(UrlMap.WANRING_PAGE_URL);
        // A true result means the client handles the link itself instead of the WebView. The
        // blocked URL is read back without idling, so the client loads it within this call.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "nsb:android:continue:" + bad));
        assertEquals(bad, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void siteRatingShowsTheServicesRatingAndCountryOfThePage() throws Exception {
        servers.rate("shop.example", "w", "DE", 600);
        pageLoads("https://shop.example/cart");
        host.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_SITE_RATING);
        // The host's Site Rating item starts the rating screen with an intent, and the test builds
        // that activity from the same intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), intent.getComponent().getClassName());
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        // The rating screen asks the service in the background and shows its result view once the
        // answer is in; the wait polls for that.
        Wait.until(() -> rating.findViewById(R.id.result).getVisibility() == View.VISIBLE);
        assertEquals("shop.example", text(rating, R.id.rate_site));
        // The rating given above for shop.example shows as the warning text, and its country code
        // DE shows as Germany.
        assertEquals(rating.getString(R.string.rate_logo_warning), text(rating, R.id.rate_logo_text));
        assertEquals("Germany", text(rating, R.id.rate_location));
    }

    @Test
    public void bookmarksAddListOpenEditDelete() throws Exception {
        for (String url : new String[] {"https://first.example/", "https://second.example/x"}) {
            pageLoads(url);
            host.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_ADD_BOOKMARK);
            Intent intent = shadowOf(host).getNextStartedActivity();
            // The add-bookmark screen is built from the intent the host started, whose TITLE extra
            // carries the page title.
            AddBookmarkActivity add = Robolectric.buildActivity(AddBookmarkActivity.class, intent).setup().get();
            WebView page = add.findViewById(R.id.webView1);
            String title = intent.getStringExtra(AddBookmarkActivity.TITLE);
            // The form the screen loads prefills its value with that title. The form's
            // welcomeassistant bridge is then called with the add command, with the title and URL
            // joined by ----.
            assertTrue(fileOf(shadowOf(page).getLastLoadedUrl()).contains("value=\"" + title + "\""));
            ((WelcomeUtil) shadowOf(page).getJavascriptInterface("welcomeassistant"))
                    .doAction("nsb:objcx:addbookmark:" + title + "----" + url);
            // The screen finishes once the bridge has saved the bookmark.
            assertTrue(add.isFinishing());
        }
        host.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_BOOKMARK);
        // The Bookmarks item shows the welcome page, whose bridge answers "bookmarks" with the
        // list.
        assertTrue(loaded().endsWith("/files/welcome_page.html"));
        String list = json("bookmarks");
        assertTrue(list, list.contains("https://first.example\"") && list.contains("https://second.example/x"));
        // the user taps a bookmark's link
        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://second.example/x"));
        assertEquals("https://second.example/x", loaded());

        // Edit takes the old URL, the new title and the new URL joined by ----. Afterwards the
        // list holds the new title and URL and neither old entry.
        json("nsb:objcx:editbookmark:https://second.example/x----Renamed----https://renamed.example/");
        json("nsb:objcx:deletebookmark:https://first.example");
        list = json("bookmarks");
        assertTrue(list, list.contains("Renamed") && list.contains("https://renamed.example/"));
        assertFalse(list, list.contains("first.example") || list.contains("second.example"));
    }

    @Test
    public void historyIsRecordedAndListedButNotInPrivateTabs() throws Exception {
        pageLoads("https://news.example/today");
        // Loading the same page twice counts two visits for it, which puts it first among the most
        // visited sites.
        pageLoads("https://news.example/today");
        pageLoads("https://other.example/");
        assertTrue(json("recent").contains("https://news.example/today"));
        assertTrue(json("last30days").contains("https://other.example/"));
        assertEquals(2, History.getURLVisit("https://news.example/today"));
        Cursor mostVisited = History.getHistory(History.Search.MOST_VISITED_SITES);
        assertTrue(mostVisited.moveToFirst());
        // The cursor's url column holds the visited address; the cursor is closed once read.
        assertEquals("https://news.example/today", mostVisited.getString(mostVisited.getColumnIndexOrThrow("url")));
        mostVisited.close();

        // A new-tab intent from a signed-out user brings up the sign-in page, so the user signs in
        // before cmd_id 4 switches to private mode.
        host.onNewIntent(newTab("about:welcome"));
        signIn(host);
        host.onNewIntent(new Intent().putExtra("cmd_id", 4));
        idle();
        pageLoads("https://secret.example/");
        // A page loaded in the private tab is not added to history.
        assertFalse(json("last30days").contains("secret.example"));
    }

    @Test
    public void typedTextSuggestsFromHistoryAndBookmarksAndSearchesWithTheEngine() throws Exception {
        pageLoads("https://weather.example/forecast");
        com.lanretro.mobile.safebrowser.bookmark.Bookmarks.addBookmark("https://weatherstation.example",
                "Weather station", null, null, System.currentTimeMillis());
        // These are queries the local completion service can suggest. As the assertions require,
        // only the one that begins with the typed text appears.
        servers.addQuery("weather forecast");
        servers.addQuery("sunny weather");

        bar(R.id.title_bar_address).performClick();
        assertTrue(bar(R.id.title_bar_address_edittext).isShown());
        ((EditText) bar(R.id.title_bar_address_edittext)).setText("weather");
        ListView list = (ListView) bar(R.id.phone_combinedbar_list);
        ListAdapter adapter = null;
        // the suggestions are gathered on a worker thread, the engine's from the completion service
        for (int i = 0; i < 300 && adapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            adapter = list.getAdapter();
            if (adapter == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(adapter);
        StringBuilder shown = new StringBuilder();
        // Titles and subtitles of all suggestions are joined into one string, so each check finds
        // a URL or query in either field.
        for (int i = 0; i < adapter.getCount(); i++) {
            CombinedBarSuggestion suggestion = (CombinedBarSuggestion) adapter.getItem(i);
            shown.append(suggestion.getTitle()).append(' ').append(suggestion.getSubtitle()).append(' ');
        }
        // The visited page comes from history, and the weather station comes from the bookmark
        // added above.
        assertTrue(shown.toString(), shown.toString().contains("https://weather.example/forecast"));
        assertTrue(shown.toString(), shown.toString().contains("https://weatherstation.example"));
        assertTrue(shown.toString(), shown.toString().contains("weather forecast"));
        assertFalse(shown.toString(), shown.toString().contains("sunny weather"));

        bar(R.id.title_bar_address_go).performClick();
        // Go with plain words rather than an address searches with the engine, so the loaded URL
        // is the engine's search URL carrying the query.
        assertTrue(loaded(), loaded().startsWith("https://www.google.com/search?q=weather"));
    }

    @Test
    public void tabsOpenSwitchCloseAndPrivateModeStartsAndEnds() throws Exception {
        BaseTabManager tabs = BaseTabManager.getInstance();
        int before = tabs.size();
        // From a signed-out user this intent only brings up sign-in. The same intent sent after
        // signIn opens the tab, so the count grows by one, not two.
        host.onNewIntent(newTab("https://second.example/"));
        signIn(host);
        host.onNewIntent(newTab("https://second.example/"));
        idle();
        assertEquals(before + 1, tabs.size());
        assertEquals("https://second.example/", loaded());
        WebFragment second = activeTab();

        tabs.activeTab(0);
        idle();
        assertFalse(second == activeTab());
        // The new tab was added after the before existing ones, so it sits at index before; for
        // example, with before = 1 it is at index 1.
        tabs.activeTab(before);
        idle();
        assertTrue(second == activeTab());
        // Closing the active tab returns true and brings the count back to where it started.
        assertTrue(tabs.removeActiveTab());
        idle();
        assertEquals(before, tabs.size());

        host.onNewIntent(new Intent().putExtra("cmd_id", 4));
        idle();
        // cmd_id 4 swaps in private mode, with a single tab showing the private browsing page.
        assertEquals(1, tabs.size());
        assertTrue(loaded(), loaded().endsWith("_private_browsing_page.html"));
        host.onNewIntent(new Intent().putExtra("cmd_id", 5));
        idle();
        // cmd_id 5 ends private mode, and the earlier tabs come back with a normal page in front.
        assertEquals(before, tabs.size());
        assertFalse(loaded(), loaded().endsWith("_private_browsing_page.html"));
    }

    @Test
    @Config(qualifiers = "land")
    public void aPageDraggedDownInTheLandscapeTabListIsClosed() throws Exception {
        BaseTabManager tabs = BaseTabManager.getInstance();
        host.onNewIntent(newTab("https://second.example/"));
        signIn(host);
        host.onNewIntent(newTab("https://second.example/"));
        idle();
        int open = tabs.size();
        host.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_PAGES);
        // The Pages item opens the tab list; the 100 ms idle lets its posted layout work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // the user's finger lands on the last page and drags it down by half the list's height
        ViewGroup list = host.findViewById(R.id.phone_page_scroll_layout);
        ViewGroup pages = (ViewGroup) list.getChildAt(0);
        View page = pages.getChildAt(pages.getChildCount() - 1);
        // Converts the last page's centre into the list's coordinates: its offset in the row, plus
        // the row's offset, minus how far the list is scrolled horizontally.
        int x = page.getLeft() + pages.getLeft() - list.getScrollX() + page.getWidth() / 2;
        int y = page.getTop() + pages.getTop() + page.getHeight() / 2;
        // Twice the touch slop makes the first move clearly a drag. For example, with a slop of 8
        // px the finger moves 16 px, then half the list's height more (200 px for a 400 px list)
        // before lifting.
        int slop = 2 * ViewConfiguration.get(host).getScaledTouchSlop();
        int down = list.getHeight() / 2;
        long time = SystemClock.uptimeMillis();
        // The four events share one down time and are 10 ms apart, so they form a single gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y + slop, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, y + slop + down, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y + slop + down, 0));
        idle();
        // The dragged page's tab is closed, and its view leaves the row.
        assertEquals(open - 1, tabs.size());
        assertEquals(open - 1, pages.getChildCount());
    }

    @Test
    public void aNewLinkDeliveredToTheTabletInitActivityOpensThatLink() throws Exception {
        // the browser's own tablet start and the app's
        for (Class<? extends Activity> init : Arrays.asList(com.lanretro.mobile.safebrowser.ui.tablet.TabletInitActivity.class,
                com.lanretro.mobile.idsafe.ui.tablet.TabletInitActivity.class)) {
            // The init activity started with a link hands it to the host in key_url. Robolectric
            // keeps one queue of started activities, so the host's shadow sees that start.
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(init, new Intent(Intent.ACTION_VIEW, Uri.parse("https://first.example/"))).setup();
            assertEquals("https://first.example/", shadowOf(host).getNextStartedActivity().getStringExtra("key_url"));
            // A second link, delivered to the already running init activity through onNewIntent,
            // is forwarded as well.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://second.example/")));
            assertEquals("https://second.example/", shadowOf(host).getNextStartedActivity().getStringExtra("key_url"));
        }
    }

    @Test
    public void findInPageFindsStepsAndCloses() {
        host.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_FIND_TEXT);
        // Find Text shows the find bar inside the tab's view.
        FindDialog find = (FindDialog) bar(R.id.phone_find_dialog);
        assertEquals(View.VISIBLE, find.getVisibility());
        ((EditText) find.getChildAt(0)).setText("word");
        // the WebView reports its matches
        find.onFindResultReceived(0, 3, true);
        assertEquals("1/3", ((TextView) find.getChildAt(1)).getText().toString());
        // Child 3 steps to the next match, and the WebView's next report, match 1, shows as 2/3.
        find.getChildAt(3).performClick();
        find.onFindResultReceived(1, 3, true);
        assertEquals("2/3", ((TextView) find.getChildAt(1)).getText().toString());
        // Child 4 closes the bar, which is made invisible rather than gone.
        find.getChildAt(4).performClick();
        assertEquals(View.INVISIBLE, find.getVisibility());
    }

    @Test
    public void downloadGoesToTheDownloadManagerAndItsCompletionOpensTheFile() {
        // public folders lie under the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // The tab's download listener takes the arguments as WebView's DownloadListener gives
        // them: URL, user agent, content disposition, MIME type and length.
        shadowOf(webView()).getDownloadListener().onDownloadStart("https://files.example/report.pdf", "agent",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1234);
        DownloadManager manager = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The shadow may number its first request 0 or 1; whichever id is set holds the single
        // request.
        long id = shadowOf(manager).getRequest(0) != null ? 0 : 1;
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("https://files.example/report.pdf", shadowOf(request).getUri().toString());
        // The title is the file name taken from the content disposition.
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());

        // Marking the request successful first means the completion broadcast reports a finished
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // On completion, the host starts a view intent for the saved file.
        Intent view = shadowOf(host).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("report.pdf"));
    }

    @Test
    public void welcomePageSettingsReachTheirSettings() {
        host.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_SETTINGS);
        // The Settings item puts the welcome page on its settings view.
        assertEquals("settings", WelcomeUtil.getInstance().currentPage);
        ConfigurationManager settings = ConfigurationManager.getInstance();
        // The bridge's enablesafesearch command writes the value straight to the configuration,
        // with no confirmation.
        json("nsb:objcx:enablesafesearch:false");
        assertFalse(settings.getSafeSearchEnabled());
        json("nsb:objcx:enablesafesearch:true");
        assertTrue(settings.getSafeSearchEnabled());

        pageLoads("https://visited.example/");
        assertTrue(json("recent").contains("visited.example"));
        json("nsb:objcx:clearhistory");
        // Clearing history asks for confirmation, and tapping the dialog's positive button clears
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        idle();
        assertFalse(json("recent").contains("visited.example"));

        CookieManager.getInstance().setCookie("https://visited.example/", "k=v");
        json("nsb:objcx:clearcookies");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        idle();
        // Clearing cookies also confirms first; afterwards the cookie set for the page is gone.
        assertNull(CookieManager.getInstance().getCookie("https://visited.example/"));
    }
}
