/*
 * Acts as the phone-layout delegate behind a BaseHostActivity, handling the key, back, menu,
 * configuration and activity-result events it is handed. Most handlers fetch the active tab from
 * the tab manager, cast it to WebFragment and act on that tab. Back-stack entries named "TabMgr"
 * (the pages view) and "OpenTabMgr" decide whether back and menu keys go to the pages view or to
 * the tab. URL entry opens CombinedBar for a result, and onActivityResult loads the returned
 * "key_url" into the active tab. initializeTabs replaces the constructor's tab manager with the
 * shared instance that later calls use.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.CombinedBar;
import com.lanretro.mobile.safebrowser.ui.IBrowserActivity;
import com.lanretro.mobile.safebrowser.ui.RatingActivity;
import com.lanretro.mobile.safebrowser.welcome.Command;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;

import io.sentry.android.core.SentryLogcatAdapter;

public class HostActivity implements IBrowserActivity {
    /**
     * Request codes matched in onActivityResult. REQUEST_CODE_GET_URL is used both by the address
     * bar and by site rating, so a RESULT_OK from either opens the returned URL in the active tab.
     */
    public static final int REQUEST_CODE_ADD_BOOKMARK = 0;
    public static final int REQUEST_CODE_GET_URL = 1;
    public static final int REQUEST_CODE_PAGE_ACTIVITY = 2;

    private BaseHostActivity activity;
    private BaseTabManager tabManager;
    /**
     * Decides in onCreate whether the window title is removed, and is passed to doBack on every
     * back step.
     */
    private Boolean showTitle;
    /**
     * Read only by the New Page menu item to choose between a private page and the welcome page.
     */
    private boolean privateMode;

    public HostActivity(BaseHostActivity activity, BaseTabManager tabManager, Boolean showTitle) {
        this.activity = activity;
        this.tabManager = tabManager;
        this.showTitle = showTitle;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (ev.getAction() == KeyEvent.ACTION_UP) {
                WebFragment curentFragment = (WebFragment)tabManager
                        .getActiveTabFragment();
                String url = curentFragment.requestURL();
                requestURL(url);
            }
            return true;
        }
        return false;
    }

    @Override
    public void enableNewTab(final boolean newTab) {

    }

    /**
     * Returns the tab's getLoadedUrl, whereas getCurrentlyLoadedUrl returns getCurrentUrl; both
     * read the active tab at call time.
     */
    public String getCurrentlyLoadedPage() {
        final WebFragment currentTab = (WebFragment)tabManager.getActiveTabFragment();
        return currentTab.getLoadedUrl();
    }

    @Override
    public String getCurrentlyLoadedUrl() {
        final WebFragment currentTab = (WebFragment)tabManager.getActiveTabFragment();
        return currentTab.getCurrentUrl();
    }

    @Override
    public BaseTabManager initializeTabs() {
        PhoneTabManager.initTabManager(activity, R.id.web_fragment_container, WebFragment.class);
        tabManager = BaseTabManager.getInstance();
        return tabManager;
    }
    
    public boolean isPrivateMode() {
        return privateMode;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(requestCode == REQUEST_CODE_GET_URL && resultCode == Activity.RESULT_OK) {
            WebFragment curentFragment = (WebFragment)tabManager.getActiveTabFragment();
            String url = data.getStringExtra("key_url");
            curentFragment.openUrlByHandler(url);
        }

        // Runs for any result code. The bookmarks assistant is registered before loadUrl because a
        // WebView exposes an added JavaScript interface only to pages loaded afterwards.
        if (requestCode == REQUEST_CODE_ADD_BOOKMARK) {
            // Return from Bookmarks
            WebFragment currentFragment = (WebFragment)tabManager.getActiveTabFragment();

            currentFragment.getWebView().addJavascriptInterface(
                WelcomeUtil.getInstance("bookmarks"), "welcomeassistant");
            currentFragment.getWebView().loadUrl(UrlMap.urlMap.get("about:welcome"));
        }
    }

    @Override
    public boolean onBackKeyUp() {
        FragmentManager fm = activity.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        FragmentManager.BackStackEntry entry = null;
        if (count > 0)
            entry = fm.getBackStackEntryAt(count - 1);

        WebFragment currentFragment = (WebFragment)tabManager.getActiveTabFragment();
        if (entry == null || !"TabMgr".equals(entry.getName())) {
            // PhoneTabManager is not on top
            if (currentFragment != null) {
                // The vault flag is read once and then cleared, so only the first back press after
                // coming from the vault view returns false.
                if (ConfigurationManager.getInstance().getIsFromVault("isFromVaultView")) {
                    ConfigurationManager.getInstance().setIsFromVault(false, "isFromVaultView");
                    return false;
                } else if (currentFragment.getWebView() != null){
                    // With no history left, the caller takes over. When the WebView is null,
                    // doBack is still called.
                    if (!currentFragment.getWebView().canGoBack()) {
                        return false;
                    }
                }
                currentFragment.doBack(showTitle);
            }
        } else {
            // PhoneTabManager is on top
            fm.popBackStackImmediate();
            if (currentFragment != null) {
                if (--count > 0 && "OpenTabMgr"
                        .equals(activity.getSupportFragmentManager().getBackStackEntryAt(count-1).getName())) {
                    activity.getSupportFragmentManager().popBackStackImmediate();
                }

                // Re-shows a tab hidden while the pages view was up; commitAllowingStateLoss
                // avoids the exception a plain commit throws after state is saved.
                if (currentFragment.isHidden()) {
                    activity.getSupportFragmentManager().beginTransaction().show(currentFragment)
                            .commitAllowingStateLoss();
                }

                if (currentFragment.isAdded()) {
                    currentFragment.updateOpenTabCount();
                }
            }
        }
        return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("NSB", "Configuration changed and orientation is changed");
        if (activity.getSupportFragmentManager().findFragmentByTag("TabMgr") != null) {
            try {
                activity.getSupportFragmentManager().popBackStackImmediate();
                activity.launchTabManager();
            }
            catch (IllegalStateException exc) {
                SentryLogcatAdapter.e("NSB", "Error :" + exc.getMessage());
            }
            return;
        }
        WebFragment currentFragment = (WebFragment)tabManager.getActiveTabFragment();
        if (currentFragment != null) {
            currentFragment.onConfigurationChanged(newConfig);
        }
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, which is why
        // requestWindowFeature comes first. When showTitle is true, nothing is done here.
        if (!showTitle) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.setContentView(R.layout.phone_web_fragment_layout);
        }
    }

    @Override
    public boolean onCustomMenuItemSelected(final BaseHostActivity.MenuItems item) {

        WebFragment curentFragment = (WebFragment)tabManager.getActiveTabFragment();

        // Any open find dialog is closed before every menu action, and the method returns true for
        // all items, including unmatched ones.
        curentFragment.hideFindDialog();

        WebView currentWebView = curentFragment.getWebView();

        switch (item) {
        case ID_MENU_BOOKMARK: {
            if (currentWebView != null) {
                // Bookmarks, history and settings all use the same mechanism: register the
                // matching assistant as "welcomeassistant", then load the welcome page, which
                // reads it.
                currentWebView.addJavascriptInterface(
                        WelcomeUtil.getInstance("bookmarks"), "welcomeassistant");
                currentWebView.loadUrl(UrlMap.urlMap.get("about:welcome"));
            }
            break;
        }
        case ID_MENU_HELP: {
            WelcomeUtil.getInstance().showHelp();
            break;
        }
        case ID_MENU_NEW_PAGE: {
            if (isPrivateMode()) {
                // A new page opens a new host activity; private mode adds cmd_id 4 and asks for
                // about:private in place of about:welcome.
                final Intent intent = new Intent(activity, BaseHostActivity.getHostClass());
                intent.putExtra("cmd_id", 4);
                intent.putExtra("key_url", "about:private");
                activity.startActivity(intent);
            } else {
                final Intent intent = new Intent(activity, BaseHostActivity.getHostClass());
                intent.putExtra("key_url", "about:welcome");
                activity.startActivity(intent);
            }
            break;
        }
        case ID_MENU_FIND_TEXT: {
            curentFragment.showFindDialog();
            break;
        }
        case ID_MENU_PRINT_WEBVIEW: {
            activity.printWebview(currentWebView);
            break;
        }
        case ID_MENU_SITE_RATING: {
            final Intent intent = new Intent(activity, RatingActivity.class);
            intent.putExtra(RatingActivity.KEY_URL, this.getCurrentlyLoadedUrl());
            // The rating screen's result arrives under REQUEST_CODE_GET_URL, so a URL returned
            // with RESULT_OK is opened in the active tab.
            activity.startActivityForResult(intent, REQUEST_CODE_GET_URL);
            break;
        }
        case ID_MENU_PAGES: {
            activity.launchTabManager();
            break;
        }
        case ID_MENU_PRIVATE_MODE: {
            curentFragment.togglePrivateBrowsing();
            break;
        }
        case ID_MENU_CLEAR_HISTORY:
            activity.clearCommand(curentFragment.getActivity(), currentWebView, Command.CLEAR_HISTORY);
            break;
        case ID_MENU_CLEAR_COOKIE:
            activity.clearCommand(curentFragment.getActivity(), currentWebView, Command.CLEAR_COOKIES);
            break;
        case ID_MENU_ADD_BOOKMARK:
            activity.addBookmark(currentWebView);
            break;
        case ID_MENU_HISTORY:
            currentWebView.addJavascriptInterface(
                    WelcomeUtil.getInstance("history"), "welcomeassistant");
            currentWebView.loadUrl(UrlMap.urlMap.get("about:welcome"));
            break;
        case ID_MENU_SETTINGS:
            currentWebView.addJavascriptInterface(
                    WelcomeUtil.getInstance("settings"), "welcomeassistant");
            currentWebView.loadUrl(UrlMap.urlMap.get("about:welcome"));
            break;
        case ID_MENU_PASSWORD_GEN:
            activity.showPasswordGeneratorDialog();
            break;
        default:
            break;
        }
        
        return true;
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The menu key is handled only when Utils.isMenukey allows it. While the pages view is on
        // top, false lets it through; otherwise the tab shows its custom menu and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && Utils.isMenukey(activity)) {
            FragmentManager fm = activity.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            FragmentManager.BackStackEntry entry = null;
            if (count > 0)
                entry = fm.getBackStackEntryAt(count - 1);
            if (entry != null && "TabMgr".equals(entry.getName())) {
                return false;
            } else {
                WebFragment currentFragment = (WebFragment)tabManager.getActiveTabFragment();
                currentFragment.setCustomMenu(null,keyCode);
                return true;
            }
        }
        return false;
    }

    public void requestURL(String url) {
        // The result comes back through onActivityResult under REQUEST_CODE_GET_URL.
        Intent intent = new Intent(activity, CombinedBar.class);
        intent.putExtra("key_url", url);
        activity.startActivityForResult(intent, REQUEST_CODE_GET_URL);
    }

    @Override
    public void setActivityContentView() {
        // This uses a different layout from onCreate, which sets phone_web_fragment_layout when
        // the title is hidden.
        activity.setContentView(R.layout.phone_host_activity_layout);
    }


    @Override
    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }
}
