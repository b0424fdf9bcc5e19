/*
 * Hosts a tabbed browser and hands its screen work to a phone or tablet IBrowserActivity, chosen
 * by device type in onCreate; the tab manager that delegate returns is then used for every tab
 * operation. Command intents carry a "cmd_id" extra, which handleIntent maps to new-tab,
 * open-in-current-tab and private-mode start or end actions. Tab creation and loading go through
 * mHandler messages whose obj is the Intent holding the URL. Open tabs are kept as parallel URL
 * and title lists plus an access-order list. They are written to SharedPreferences on pause
 * outside private mode and to the instance Bundle on save, then read back in onCreate or
 * onRestoreInstanceState. Entering private mode first snapshots the normal tabs, so leaving it can
 * rebuild them.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.ReactActivity;
import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.liveupdate.BrowserSetting;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.safebrowser.service.NSBCfgChgReceiver;
import com.lanretro.mobile.safebrowser.ui.phone.HostActivity;
import com.lanretro.mobile.safebrowser.ui.phone.PagesActivity;
import com.lanretro.mobile.safebrowser.welcome.Command;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class BaseHostActivity extends ReactActivity implements BrowserListener {

    private static final String TAG = "BaseHostActivity";

    /**
     * Filled in lazily by getHostClass and shared by every instance because both fields are
     * static.
     */
    private static String hostActivityClassName = null;
    private static Class<?> hostActivityClass;
    /**
     * Dialog id passed to showDialog by the feedback message and matched again in onCreateDialog.
     */
    protected static final int ID_DIALOG_FEEDBACK = 1;
    /**
     * Values of Message.what that mHandler acts on. They are a separate id space from the dialog
     * and menu ids, so ID_HANDLER_SHOW_FEEDBACK and ID_DIALOG_FEEDBACK can both be 1.
     * ID_HANDLER_SHOW_PASSWORD_GENERATOR is sent to mIDSafeHandler rather than to mHandler.
     */
    public static final int ID_HANDLER_NEW_TAB = 2;
    protected static final int ID_HANDLER_NEW_TAB_BY_GUID = 4;
    protected static final int ID_HANDLER_NEW_TAB_FIRST_TIME = 5;
    protected static final int ID_HANDLER_OPEN_IN_CURRENT_TAB = 3;
    protected static final int ID_HANDLER_SHOW_FEEDBACK = 1;
    protected static final int ID_HANDLER_SHOW_PASSWORD_GENERATOR = 6;
    protected static final int ID_MENU_NEW_PAGE = 1;
    protected static final int ID_MENU_BOOKMARK = 2;
    protected static final int ID_MENU_PAGES = 3;
    protected static final int ID_MENU_SITE_RATING = 4;
    protected static final int ID_MENU_BLOCK_PAGE = 5;
    protected static final int ID_MENU_SELECT_TEXT = 6;
    protected static final int ID_MENU_DOWNLOAD = 7;
    protected static final int ID_MENU_FEEDBACK = 8;
    protected static final int ID_MENU_CLOSE_VAULT_OR_SIGN_OUT = 9;
    protected static final int ID_MENU_SETTINGS = 10;
    protected static final int ID_MENU_FIND_TEXT = 11;
    protected static final int ID_MENU_HELP = 12;
    protected static final int ID_MENU_SEND_LOGS = 13;
    protected static final int ID_MENU_PRINT_WEBVIEW = 14;

    public enum MagicMenuItems {
        ID_MAGIC_MENU_SETTINGS,
        ID_MAGIC_MENU_CLOSE_VAULT,
        ID_MAGIC_MENU_SIGN_OUT,
        ID_MAGIC_MENU_MY_VAULT,
        ID_MAGIC_MENU_BROWSER,
        ID_MAGIC_MENU_DUMP_HEAP,
        ID_MAGIC_MENU_HELP
    }

    /**
     * Values handed to onCustomMenuItemSelected, which passes them to the phone or tablet
     * delegate.
     */
    public enum MenuItems {
        ID_MENU_NEW_PAGE,
        ID_MENU_BOOKMARK,
        ID_MENU_PAGES,
        ID_MENU_SITE_RATING,
        ID_MENU_SETTINGS,
        ID_MENU_PRINT_WEBVIEW,
        ID_MENU_HISTORY,
        ID_MENU_ADD_BOOKMARK,
        ID_MENU_CLEAR_COOKIE,
        ID_MENU_FIND_TEXT,
        ID_MENU_PRIVATE_MODE,
        ID_MENU_CLEAR_HISTORY,
        ID_MENU_HELP,
        ID_MENU_CLEAR_ALL,
        ID_MENU_PASSWORD_GEN
    }

    /**
     * Read from ConfigurationManager in onCreate. When true, the config-change listener, offline
     * toast and upgrade check are skipped, and the password generator becomes reachable.
     */
    protected boolean bIsEmbeddApp;
    /**
     * Every tab builder is created with this flag. It also decides whether onPause writes the tabs
     * to preferences, and it survives recreation through the Bundle.
     */
    protected boolean mPrivateMode = false;
    /**
     * Assigned from browserActivity.initializeTabs() in onCreate and null until then.
     */
    protected BaseTabManager mTabManager;
    private boolean tutorialDisabled = false;
    /**
     * Index of the active tab at the last snapshot, in either mode; it is what goes into the
     * instance Bundle.
     */
    private int activeTabPosition = -1;
    /**
     * Index of the active normal tab. saveTabStates updates it only outside private mode, so it
     * still points at the normal tab while private tabs are open. Every restore path activates
     * this index.
     */
    private int normalActiveTabPosition = 0;

    private String tabPrefsName = "OpenTabs";

    /**
     * Set true after beginTabStateSave and back to false after onRestoreInstanceState rebuilds the
     * tabs.
     */
    private boolean savingTabStates;
    private boolean foreground;
    /**
     * The saved and normal URL lists each pair with the title list of the same prefix, index for
     * index. The saved pair holds the latest snapshot in whatever mode is active. The normal pair
     * holds normal tabs loaded from preferences or captured when private browsing began.
     */
    private ArrayList<String> savedTabUrls;
    /**
     * For each saved tab, its index in BaseTabManager's access-order queue, stored as a string.
     */
    private Queue<String> tabAccessOrder;
    private ArrayList<String> normalTabUrls;
    private ArrayList<String> savedTabTitles;
    private ArrayList<String> normalTabTitles;

    /**
     * Phone or tablet implementation that receives the lifecycle, key, result and menu calls this
     * activity forwards.
     */
    private IBrowserActivity browserActivity;

    /**
     * Not assigned in this class; showPasswordGeneratorDialog checks it for null before use.
     */
    protected Handler mIDSafeHandler;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity. Work posted here therefore runs on a later pass of that looper, not inside the
     * posting call.
     */
    protected Handler mHandler = new Handler() {

        // Overwritten by every tab message, so they hold only the Intent and URL of the most
        // recent one.
        Intent pendingIntent = null;

        String pendingUrl = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ID_HANDLER_SHOW_FEEDBACK:
                    showDialog(ID_DIALOG_FEEDBACK);
                    break;

                // createTab leaves the new tab as the active one, so reading the active tag back
                // and activating it brings that GUID tab to the front.
                case ID_HANDLER_NEW_TAB_BY_GUID: {
                    pendingIntent = (Intent) msg.obj;
                    pendingUrl = pendingIntent.getStringExtra("key_url");
                    String loginGuid = pendingIntent.getStringExtra("login_guid");

                    mTabManager.newBuilder(mPrivateMode).setUrl(pendingUrl).setGuid(loginGuid).createTab();

                    String guidTabTag = mTabManager.getActiveTabTag();

                    mTabManager.activeTab(guidTabTag);
                    break;
                }

                // A first-time launch and a normal new tab share one path. The URL is null when
                // the Intent has no "key_url" extra.
                case ID_HANDLER_NEW_TAB:
                case ID_HANDLER_NEW_TAB_FIRST_TIME:
                    pendingIntent = (Intent) msg.obj;
                    pendingUrl = pendingIntent.getStringExtra("key_url");

                    Log.d(TAG, "Creating new tab...");

                    mTabManager.newBuilder(mPrivateMode).setUrl(pendingUrl).hideFloatBar().createTab();

                    String tag = mTabManager.getActiveTabTag();

                    mTabManager.activeTab(tag);
                    break;

                // Loads into whatever tab is active now. This needs an active tab fragment that is
                // a BaseBrowser, because the cast and the call are not guarded.
                case ID_HANDLER_OPEN_IN_CURRENT_TAB:
                    Log.d(TAG, "ID_HANDLER_OPEN_IN_CURRENT_TAB");
                    pendingIntent = (Intent) msg.obj;
                    pendingUrl = pendingIntent.getStringExtra("key_url");
                    BaseBrowser browser;
                    browser = (BaseBrowser) mTabManager.getActiveTabFragment();
                    browser.loadUrl(pendingUrl);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Registered with NSBCfgChgReceiver in onCreate only when the browser is not embedded, and
     * cleared in onDestroy.
     */
    private final NSBCfgChgReceiver.ConfigChangeListener configChangeListener = new NSBCfgChgReceiver.ConfigChangeListener() {
        @Override
        public void onClearCache() {
            Log.v(TAG, "enter onClearCache");

            Utils.clearWebViewAppCache(BaseHostActivity.this);

            Log.v(TAG, "leave onClearCache");
        }

        @Override
        public void onClearHistory() {
            Log.v(TAG, "enter onClearHistory");
            // Each tab fragment is asked to clear its own history, so open tabs are covered and
            // not just the visible one.
            for (Fragment fragment : mTabManager.getTabFragmentList()) {
                BaseBrowser browser = (BaseBrowser) fragment;
                browser.clearHistory();
            }
            Log.v(TAG, "leave onClearHistory");
        }
    };


    /**
     * Runs from onResume outside embedded mode. A forced upgrade opens ForceToUpgradeActivity,
     * finishes this activity and returns before the flush flag is touched. Otherwise a pending
     * user-data flush is only marked as done.
     */
    private void checkUpgradeState() {
        if (BrowserSetting.isForceToUpgrade(this)) {
            ForceToUpgradeActivity.show(this);
            finish();
            return;
        }

        boolean initFlushComplete = BrowserSetting.isFlushUserData(this);
        if (initFlushComplete) {
            BrowserSetting.setFlushUserDataDone(this);
        }
    }

    /**
     * The extra defaults to -1, meaning no position was sent; any other value activates that tab
     * position through the tab manager singleton.
     */
    private void activateTabFromIntent(Intent intent) {
        int activeTabPosition = intent.getIntExtra("extra_int_value_active_position", -1);
        if (activeTabPosition != -1) {
            BaseTabManager.getInstance().activeTab(activeTabPosition);
        }
    }

    /**
     * mPrivateMode is cleared before the restore, so tabs rebuilt from the normal lists are
     * created as normal tabs. With no normal snapshot, a single blank normal tab is opened
     * instead.
     */
    private void endPrivateBrowsing() {
        Log.v(TAG, "enter onCommandEndPrivateBrowsing");

        mPrivateMode = false;

        mTabManager.removeAllTab();

        if (normalTabUrls != null && !normalTabUrls.isEmpty()) {
            restoreNormalTabs();
            mTabManager.activeTab(normalActiveTabPosition);
            Log.d(TAG, "Active tab position: " + normalActiveTabPosition);
        } else {
            mTabManager.newBuilder(mPrivateMode).createTab();
        }

        Log.v(TAG, "leave onCommandEndPrivateBrowsing");
    }

    /**
     * An Intent with a "login_guid" extra is posted as a GUID tab message 200 ms later; any other
     * Intent is posted at once as a plain new tab. In both cases the tab is created only when
     * mHandler runs the message.
     */
    private void queueNewTab(Intent intent) {
        Log.v(TAG, "enter onCommandNewTab");

        Message msg;
        String loginGuid = intent.getStringExtra("login_guid");
        if (loginGuid != null) {
            msg = mHandler.obtainMessage(ID_HANDLER_NEW_TAB_BY_GUID);
            msg.obj = intent;
            mHandler.sendMessageDelayed(msg, 200L);
        } else {
            msg = mHandler.obtainMessage(ID_HANDLER_NEW_TAB);
            msg.obj = intent;
            mHandler.sendMessage(msg);
        }

        Log.v(TAG, "leave onCommandNewTab");
    }

    /**
     * The result comes from a class name in configuration, chosen by phone or tablet, loaded with
     * Class.forName and then cached. It returns null when the config value is missing or the class
     * cannot be found. Nothing is cached in that case, so the next call tries again.
     */
    public static Class<?> getHostClass() {
        if (hostActivityClass != null) {
            return hostActivityClass;
        }

        boolean isTabletDevice = Utils.isDeviceTypeTablet();

        if (!isTabletDevice) {
            hostActivityClassName = ConfigurationManager.getInstance().getConfigValue("phone_host_activity_name", null);
        } else {
            hostActivityClassName = ConfigurationManager.getInstance().getConfigValue("tablet_host_activity_name", null);
        }

        if (hostActivityClassName != null) {
            try {
                if (hostActivityClass == null) {
                    hostActivityClass = Class.forName(hostActivityClassName);
                }
                return hostActivityClass;
            } catch (ClassNotFoundException ce) {
                SentryLogcatAdapter.e(TAG, "Exception when trying to getHostClass from configuration", ce);
            }
        }

        return null;
    }

    /**
     * Posts the Intent so that the handler loads its "key_url" into the active tab.
     */
    private void openInCurrentTab(Intent intent) {
        Log.d(TAG, "enter onCommandOpenInCurrentTab");

        Message msg = mHandler.obtainMessage(ID_HANDLER_OPEN_IN_CURRENT_TAB);
        msg.obj = intent;
        mHandler.sendMessage(msg);

        Log.d(TAG, "leave onCommandOpenInCurrentTab");
    }

    /**
     * The normal tabs are snapshotted while mPrivateMode is still false. That is the only state in
     * which saveTabStates records normalActiveTabPosition, and endPrivateBrowsing needs it. All
     * tabs are then removed and one private tab is opened and activated.
     */
    private void startPrivateBrowsing() {
        Log.v(TAG, "enter onCommandStartPrivateBrowsing");

        PingImplement.getInstance().pingPrivacyModeCount(this);
        prepareNormalTabStates();

        mPrivateMode = true;

        mTabManager.removeAllTab();
        mTabManager.newBuilder(mPrivateMode).createTab();
        mTabManager.activeTab(mTabManager.getActiveTabTag());

        Log.v(TAG, "leave onCommandStartPrivateBrowsing");
    }

    /**
     * Fills the normal lists from preferences and returns the stored "OpenTabCount", where 0 means
     * there is nothing to restore. tabAccessOrder must already be non-null; onCreate sets it just
     * before the call. Entries whose URL key is missing are skipped, so the lists can end up
     * shorter than the returned count.
     */
    private int restoreTabStates() {
        SharedPreferences prefs = getSharedPreferences(tabPrefsName,
                Context.MODE_PRIVATE);

        int tabCount = prefs.getInt("OpenTabCount", 0);

        if (tabCount == 0) {
            return tabCount;
        }

        normalActiveTabPosition = prefs.getInt("key_active_tab_position", 0);
        String accessOrder = prefs.getString("key_tab_access_order", null);

        // The order was stored in Arrays.toString form. For example "[2, 0, 1]" becomes " 2, 0, 1
        // " once the brackets are turned into spaces. It then splits on commas, and trimming
        // leaves "2", "0" and "1".
        if (accessOrder != null) {
            accessOrder = accessOrder.replace("[", " ");
            accessOrder = accessOrder.replace("]", " ");
            String[] tabNumbers = accessOrder.split(",");
            tabAccessOrder.clear();
            for (String s : tabNumbers) {
                tabAccessOrder.add(s.trim());
            }
        }

        activeTabPosition = normalActiveTabPosition;

        int index = 0;
        String tabUrl;
        String tabTitle;

        // The lists are created only when null; otherwise the entries read here are appended to
        // what they already hold.
        if (normalTabUrls == null) {
            normalTabUrls = new ArrayList<>();
            normalTabTitles = new ArrayList<>();
        }

        while (index < tabCount) {
            tabUrl = "URL_" + index;
            tabTitle = "Title_" + index;
            String url = prefs.getString(tabUrl, null);
            String title = prefs.getString(tabTitle, null);
            index++;

            if (url != null) {
                normalTabUrls.add(url);
                normalTabTitles.add(title);
            }
        }

        return tabCount;
    }

    private void restoreNormalTabs() {
        restoreTabs(normalTabTitles, normalTabUrls);
    }

    /**
     * Rebuilds the tabs from the snapshot taken in onSaveInstanceState, then activates the normal
     * active index as it is held at that moment.
     */
    private void restoreTabsFromState() {
        restoreTabs(savedTabTitles, savedTabUrls);
        mTabManager.activeTab(normalActiveTabPosition);
        Log.d(TAG, "Active tab position: " + normalActiveTabPosition);
    }

    /**
     * Builds one tab per URL, with the title at the same index, in mPrivateMode's current mode.
     * tabTitles must be at least as long as tabUrls. Only the index equal to
     * normalActiveTabPosition is flagged active. For example, three URLs with
     * normalActiveTabPosition 1 mark just the second tab.
     */
    private void restoreTabs(ArrayList<String> tabTitles,
                             ArrayList<String> tabUrls) {
        if (tabUrls == null) {
            return;
        }

        Log.v(TAG, "restoreTabs: " + tabUrls.size());

        for (int i = 0; i < tabUrls.size(); i++) {
            mTabManager.newBuilder(mPrivateMode)
                    .setUrl(tabUrls.get(i))
                    .setTitle(tabTitles.get(i))
                    .setActive(normalActiveTabPosition == i)
                    .createTab();
        }
    }

    /**
     * Fresh lists replace any earlier normal snapshot, so each start of private browsing captures
     * the tabs open right then.
     */
    private void prepareNormalTabStates() {
        normalTabTitles = new ArrayList<>();
        normalTabUrls = new ArrayList<>();

        saveTabStates(normalTabTitles, normalTabUrls);
    }

    /**
     * Captures the current tabs into new saved lists, which onPause writes to preferences and
     * onSaveInstanceState puts in the Bundle.
     */
    private void beginTabStateSave() {
        savedTabTitles = new ArrayList<>();
        savedTabUrls = new ArrayList<>();

        saveTabStates(savedTabTitles, savedTabUrls);

        savingTabStates = true;
    }

    /**
     * Walks the tabs in the manager's order and appends title and URL to the given lists. Tabs
     * with a null URL are logged and left out. tabAccessOrder is replaced with a new list each
     * call, and the manager's queue must be a LinkedList for the casts. For each kept tab it
     * records the position of its tag in that queue, or -1 when the tag is absent. For example,
     * queue [B, A] with tabs A then B gives access order "1", "0".
     */
    private void saveTabStates(ArrayList<String> tabTitles,
                               ArrayList<String> tabUrls) {
        Queue<String> queue = BaseTabManager.getInstance().getTabAccessOrder();
        tabAccessOrder = new LinkedList<>();

        for (int currentTab = 0; currentTab < BaseTabManager.getInstance().size(); currentTab++) {
            BaseTabManager.TabInfo tabInfo = BaseTabManager.getInstance().getTab(currentTab);
            String tabTitle = tabInfo.getTitle();
            String tabUrl = tabInfo.getUrl();

            if (tabUrl == null) {
                SentryLogcatAdapter.w(TAG,
                        "This should not happen, tab name or url is null");
            } else {
                int tabNumber = ((LinkedList<String>) queue).indexOf(tabInfo.getTag());
                ((LinkedList<String>) tabAccessOrder).add((String.valueOf(tabNumber)));
                tabTitles.add(tabTitle);
                tabUrls.add(tabUrl);
                if (mTabManager.isActiveTab(tabInfo)) {
                    activeTabPosition = currentTab;
                    if (!mPrivateMode) {
                        // Recording active position of the normal tab.
                        normalActiveTabPosition = currentTab;
                        Log.d(TAG, "saveTabStates called, Recording current Active tab in mActiveTabPosition: "
                                + activeTabPosition + ", mActiveNormalTabPosition =  " + normalActiveTabPosition);
                    }
                }
            }
        }
    }


    /**
     * Pushes the access order parsed from preferences into the tab manager after the normal tabs
     * have been rebuilt.
     */
    private void updateTabAccessOrder2() {
        BaseTabManager.getInstance().updateTabAccessOrder(tabAccessOrder);
    }

    /**
     * Writes only once a snapshot exists, with keys URL_i and Title_i for i below the count. Keys
     * left from an earlier, larger count stay in the file, but restoreTabStates reads only up to
     * "OpenTabCount". The access order is stored as Arrays.toString text, for example "[1, 0]".
     * apply() writes asynchronously.
     */
    private void saveToPreferences() {
        if (savedTabUrls != null) {
            SharedPreferences prefs = getSharedPreferences(tabPrefsName,
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();

            int tabCount = savedTabUrls.size();
            editor.putInt("OpenTabCount", tabCount);
            editor.putInt("key_active_tab_position", normalActiveTabPosition);

            for (int index = 0; index < tabCount; index++) {
                String tabUrl = "URL_" + index;
                String tabTitle = "Title_" + index;

                editor.putString(tabUrl, savedTabUrls.get(index));
                editor.putString(tabTitle, savedTabTitles.get(index));
            }

            if (tabAccessOrder != null) {
                editor.putString("key_tab_access_order", Arrays.toString(tabAccessOrder.toArray()));
            } else {
                editor.putString("key_tab_access_order", null);
            }

            editor.apply();
        }
    }

    /**
     * Empty URLs are logged and file URLs are dropped silently. A missing title falls back to the
     * URL's domain name, so startAddBookmark always receives a non-empty URL here.
     */
    public void addBookmark(WebView view) {
        String loadedUrl = view.getUrl();
        String title = view.getTitle();

        if (TextUtils.isEmpty(loadedUrl)) {
            SentryLogcatAdapter.e(TAG, "No URL loaded to be added to bookmark");
            return;
        }

        if (Utils.isFileUrl(loadedUrl)) {
            return;
        }

        startAddBookmark(TextUtils.isEmpty(title) ? Utils.getDomainName(loadedUrl) : title, loadedUrl);
    }

    /**
     * When nothing resolves the market: scheme, the same Intent is pointed at the Play Store web
     * page instead.
     */
    public void btnRateAppOnClick() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(myAppLinkToMarket, 0);

        if (otherApps.size() <= 0) {
            myAppLinkToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
        }

        startActivity(myAppLinkToMarket);
    }

    /**
     * Sends command 18 with the touch coordinates to the configured host class. handleIntent in
     * this class acts on none of the ids 15 to 18.
     */
    public void checkIfMagicButtonClicked(float downX, float downY) {
        Intent intent = new Intent(getApplicationContext(), BaseHostActivity.getHostClass());
        intent.putExtra("cmd_id", 18);
        intent.putExtra("x", downX);
        intent.putExtra("y", downY);
        startActivity(intent);
    }

    /**
     * Only CLEAR_ALL, CLEAR_COOKIES and CLEAR_HISTORY get a question text. Any other command still
     * opens the dialog, with an empty message.
     */
    public void clearCommand(Activity PhoneActivity, WebView webView, Command command) {
        if (command == null) {
            return;
        }
        Log.d(TAG, "Command passed to the clearCommand is" + command.toString());
        String message = "";
        switch (command) {
            case CLEAR_ALL:
                Log.d(TAG, "Clearing Everything from Menu");
                message = getResources().getString(R.string.clear_all_question);
                break;

            case CLEAR_COOKIES:
                Log.d(TAG, "Clearing cookies from Menu");
                message = getResources().getString(R.string.clear_cookies_question);
                break;

            case CLEAR_HISTORY:
                Log.d(TAG, "Clearing History from Menu");
                message = getResources().getString(R.string.clear_history_question);
                break;

            default:
                break;
        }

        new CustomDialogPopup(PhoneActivity, webView, command, message).show();
        Log.d(TAG, "End of Clear Command");
    }

    public void disableTutorialPage() {
        tutorialDisabled = true;
    }

    public void enableNewTab(boolean enabled) {
        browserActivity.enableNewTab(enabled);
    }

    /**
     * Always null.
     */
    @Override
    public Map<String, Object> getCache() {
        return null;
    }

    public String getCurrentlyLoadedUrl() {
        return browserActivity.getCurrentlyLoadedUrl();
    }

    public Handler getIDSafeHandler() {
        return mIDSafeHandler;
    }

    /**
     * Null when there is no Intent or it has no "key_url" extra.
     */
    public String getURLFromIntent() {
        String URL = null;

        Intent intent = this.getIntent();

        if (intent != null) {
            URL = intent.getStringExtra("key_url");
        }

        return URL;
    }

    /**
     * In embedded mode an Intent is refused only when it explicitly carries NAAuthOk=false and
     * does not set OverrideVaultStatus=true; an Intent without the NAAuthOk key passes.
     * ACTION_MAIN launches and launches from recent history are ignored, so their extras never
     * reach handleIntent.
     */
    protected void handleBrowserIntent(Intent intent) {
        boolean isBrowserEmbedded = ConfigurationManager.getInstance().isBrowserEmbedded();

        if (isBrowserEmbedded && !intent.getBooleanExtra("OverrideVaultStatus", false)
                && intent.getExtras() != null && intent.getExtras().containsKey("NAAuthOk") && !intent.getExtras().getBoolean("NAAuthOk")) {
            SentryLogcatAdapter.w(TAG, "You are not signed-in to use the browser. Please signin/register first.");
            Log.v(TAG, "NA Auth is not ok... bailing out. Not opening your URL. Signin First");
        } else {
            String action = intent.getAction();
            int intentFlags = intent.getFlags();

            if (!Intent.ACTION_MAIN.equals(action)
                    && (intentFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                activateTabFromIntent(intent);
                handleIntent(intent);
            }
        }
    }

    /**
     * Ids 1 and 9 both queue a new tab. -1, meaning no extra, and any other id do nothing.
     */
    protected void handleIntent(Intent intent) {
        int cmd = intent.getIntExtra("cmd_id", -1);

        if (cmd == 1) {
            queueNewTab(intent);
        } else if (cmd == 4) {
            startPrivateBrowsing();
        } else if (cmd == 5) {
            endPrivateBrowsing();
        } else if (cmd == 8) {
            openInCurrentTab(intent);
        } else if (cmd == 9) {
            queueNewTab(intent);
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Any earlier tab-manager back-stack entries are popped first, so repeated calls do not stack
     * copies. The active tab is hidden in its own entry, and the PagesActivity fragment is added
     * in another, so back returns in two steps. An IllegalStateException from these transactions,
     * such as a commit after state was saved, is logged and swallowed.
     */
    @Override
    public void launchTabManager() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (!fragmentManager.popBackStackImmediate("OpenTabMgr", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                fragmentManager.popBackStackImmediate("TabMgr", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            if (mTabManager.getActiveTabFragment() != null) {
                FragmentTransaction tx = fragmentManager.beginTransaction();
                tx.hide(mTabManager.getActiveTabFragment());
                tx.addToBackStack("OpenTabMgr");
                tx.commit();
            }

            FragmentTransaction tx = fragmentManager.beginTransaction();

            tx.add(R.id.web_fragment_container, new PagesActivity(),
                    "TabMgr");
            tx.addToBackStack("TabMgr");
            tx.commit();
        } catch (IllegalStateException e) {
            SentryLogcatAdapter.e(TAG, "Error " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        browserActivity.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        browserActivity.onConfigurationChanged(newConfig);
    }

    /**
     * The delegate must exist before mTabManager, which comes from its initializeTabs(). The
     * constructor therefore receives mTabManager as it stands before that assignment. Tabs are
     * restored here only on a fresh start; after recreation onRestoreInstanceState rebuilds them
     * from the Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        bIsEmbeddApp = ConfigurationManager.getInstance().isBrowserEmbedded();
        Log.d(TAG, "isEmbeddedApp ="+ bIsEmbeddApp);

        /*
         * Check if we need to view host activity on Tablet , Phone . This part
         * will create view
         */
        if (!Utils.isDeviceTypeTablet()) {
            browserActivity = new HostActivity(this, mTabManager, bIsEmbeddApp);
        } else {
            browserActivity = new com.lanretro.mobile.safebrowser.ui.tablet.HostActivity(this, mTabManager, bIsEmbeddApp);
        }

        browserActivity.onCreate(savedInstanceState);

        mTabManager = browserActivity.initializeTabs();
        super.onCreate(savedInstanceState);
        Log.d(TAG, "oncreate method "+ savedInstanceState);

        if (!bIsEmbeddApp) {
            NSBCfgChgReceiver.setListener(configChangeListener);

            if (!Utils.isOnline(this)) {
                Toast toast = Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        if (null == savedInstanceState) {

            tabAccessOrder = new LinkedList<>();

            int numberOfOpenTabs = restoreTabStates();
            String dataUrl = this.getIntent().getStringExtra("key_url");

            // With stored tabs, a launch URL that is not a file or about URL opens in a new tab
            // 500 ms later. Otherwise the previously active normal tab is reactivated.
            if (numberOfOpenTabs > 0) {
                restoreNormalTabs();
                updateTabAccessOrder2();

                if (!Utils.isFileOrAbout(dataUrl)) {

                    Message message = mHandler.obtainMessage(ID_HANDLER_NEW_TAB);
                    message.obj = this.getIntent();
                    mHandler.sendMessageDelayed(message, 500);
                } else {
                    mTabManager.activeTab(normalActiveTabPosition);
                    Log.d(TAG, "Active tab position: " + normalActiveTabPosition);
                }
            } else {

                Message message = mHandler
                        .obtainMessage(ID_HANDLER_NEW_TAB_FIRST_TIME);
                message.obj = this.getIntent();
                // handleMessage is called directly rather than posted, so the first tab exists
                // before onCreate returns.
                mHandler.handleMessage(message);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        switch (dialogId) {
            case ID_DIALOG_FEEDBACK:
                return new FeedbackDialog(this);

            default:
                return super.onCreateDialog(dialogId);
        }
    }

    public boolean onCustomMenuItemSelected(BaseHostActivity.MenuItems item) {
        return browserActivity.onCustomMenuItemSelected(item);
    }

    /**
     * Only pending feedback messages are dropped; tab messages already posted to mHandler stay
     * queued.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NSBCfgChgReceiver.setListener(null);
        mHandler.removeMessages(ID_HANDLER_SHOW_FEEDBACK);
        BrowserQuery.getInstance().closeDB();
    }

    /**
     * The delegate sees every key press, but its result is ignored and the framework's result is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        browserActivity.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "**** onLowMemory()");

    }

    protected boolean onBackKeyUp() {
        return this.browserActivity.onBackKeyUp();
    }

    /**
     * super is not called, so back handling is left entirely to the delegate.
     */
    @Override
    public void onBackPressed() {
        this.onBackKeyUp();
    }

    /**
     * Only the framework call runs; the new Intent is neither stored with setIntent nor passed to
     * handleBrowserIntent here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.v(TAG, "enter onNewIntent");

        super.onNewIntent(intent);

        Log.v(TAG, "leave onNewIntent");
    }

    /**
     * Outside private mode the tab state is saved on every pause so that open tabs survive the
     * process being killed; private tabs are never written.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (AssertionError err) {
            // Ignored: the pause continues with saving the tab states.
        }

        foreground = false;

        // The snapshot is taken in both modes, but preferences receive it only outside private
        // mode.
        beginTabStateSave();
        if (!mPrivateMode) {
            saveToPreferences();
        }

        // A visible custom menu on the active tab is closed when the activity leaves the
        // foreground.
        if (BaseTabManager.getInstance().getActiveTabFragment() != null) {
            ((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment())
                    .dismissCustomMenu();
        }
    }

    /**
     * Reads the keys written by onSaveInstanceState. mPrivateMode is set before
     * restoreTabsFromState, so private tabs are rebuilt as private.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedTabUrls = savedInstanceState.getStringArrayList("key_states");
        normalTabUrls = savedInstanceState.getStringArrayList("key_normal_mode_states");
        mPrivateMode = savedInstanceState.getBoolean("key_private", false);
        savedTabTitles = savedInstanceState.getStringArrayList("key_titles");
        normalTabTitles = savedInstanceState.getStringArrayList("key_normal_titles");
        activeTabPosition = savedInstanceState.getInt("key_active_tab_position");
        restoreTabsFromState();
        savingTabStates = false;
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "enter onResume ");
        super.onResume();

        foreground = true;

        if (!bIsEmbeddApp) {
            // Embedded builds skip the upgrade and flush checks.
            checkUpgradeState();
        }
    }

    /**
     * A fresh snapshot goes into the Bundle together with the normal lists. During private
     * browsing both the private tabs and the normal tabs held aside therefore survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        beginTabStateSave();
        outState.putStringArrayList("key_states", savedTabUrls);
        outState.putStringArrayList("key_normal_mode_states",
                normalTabUrls);
        outState.putBoolean("key_private", mPrivateMode);
        outState.putStringArrayList("key_titles", savedTabTitles);
        outState.putStringArrayList("key_normal_titles",
                normalTabTitles);
        outState.putInt("key_active_tab_position", activeTabPosition);
    }

    /**
     * Does nothing when there is no active tab fragment.
     */
    public void pauseActiveFragment() {
        BaseBrowser baseBrowser = (BaseBrowser) mTabManager.getActiveTabFragment();
        if (baseBrowser != null) {
            baseBrowser.pauseWebView();
        }
    }

    /**
     * The print job is named after the app and uses default print attributes.
     */
    public void printWebview(WebView webView) {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        printManager.print(getString(R.string.app_name), printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Afterwards getURLFromIntent returns null for the current Intent.
     */
    public void resetUrlData() {
        if (this.getIntent() != null) {
            this.getIntent().removeExtra("key_url");
        }
    }

    public void resumeActiveFragment() {
        BaseBrowser baseBrowser = (BaseBrowser) mTabManager.getActiveTabFragment();

        if (baseBrowser != null) {
            baseBrowser.resumeWebView();
        }
    }

    protected abstract void setActivityContentView();

    /**
     * Sends command 17 to the configured host class.
     */
    public void setMagicButtonGlow() {
        Intent intent = new Intent(getApplicationContext(), BaseHostActivity.getHostClass());
        intent.putExtra("cmd_id", 17);
        startActivity(intent);
    }

    /**
     * Certificate-error alert whose positive button opens the date settings through
     * setTimeListener and whose negative button dismisses it.
     */
    protected void showAdjustTimeDialog() {
        Utils.createAlertDialog(this, android.R.drawable.ic_dialog_alert, R.string.certificate_error, R.string.certificate_error_guide,
                R.string.set_time, setTimeListener, R.string.cancel, dismissListener).show();
    }

    private final DialogInterface.OnClickListener dismissListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private final DialogInterface.OnClickListener setTimeListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Utils.showDateSetting(BaseHostActivity.this);
        }
    };

    /**
     * After the delay the handler calls showDialog, which builds a FeedbackDialog through
     * onCreateDialog; onDestroy drops messages still pending.
     */
    public void showFeedbackDialog(long delayMillis) {
        mHandler.sendEmptyMessageDelayed(ID_HANDLER_SHOW_FEEDBACK, delayMillis);
    }

    /**
     * VISIBLE sends command 15 and any other value sends 16; the raw visibility value travels as
     * an extra as well.
     */
    public void showMagicButton(int visibility) {
        Intent intent = new Intent(getApplicationContext(),  BaseHostActivity.getHostClass());

        if (visibility == View.VISIBLE) {
            intent.putExtra("cmd_id", 15);
        } else {
            intent.putExtra("cmd_id", 16);
        }

        intent.putExtra("visibility", visibility);
        startActivity(intent);
    }

    /**
     * Does nothing unless the browser is embedded and mIDSafeHandler has been set.
     */
    public void showPasswordGeneratorDialog() {
        if (bIsEmbeddApp
                && mIDSafeHandler != null) {
            mIDSafeHandler.sendEmptyMessage(BaseHostActivity.ID_HANDLER_SHOW_PASSWORD_GENERATOR);
        }
    }

    /**
     * Both arguments must be non-null. Only when both are empty is the screen started for a
     * result, with request code 0; otherwise it is a plain start.
     */
    public void startAddBookmark(String defTitle, String defURL){
        Intent intent2 = new Intent(BaseHostActivity.this, AddBookmarkActivity.class);
        intent2.putExtra("com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity.TITLE", defTitle);
        intent2.putExtra("com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity.URL", defURL);

        if (defURL.isEmpty() && defTitle.isEmpty()) {
            startActivityForResult(intent2, 0);
        } else {
            startActivity(intent2);
        }
    }

    public abstract void snapToScreen(int position);
}
