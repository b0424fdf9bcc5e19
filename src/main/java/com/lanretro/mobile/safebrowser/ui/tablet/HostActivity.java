/*
 * Runs the tablet tab UI for a BaseHostActivity that it wraps rather than extends. It wires the
 * add-tab, tab-pages and close controls and hands the header strip and fragment container to
 * TabletTabManager. The manager calls back through postActionListener to build tab headers and
 * link each SafeBrowser fragment to its title view. Menu choices, keys, back presses, rotation and
 * activity results arrive through IBrowserActivity and act on whichever SafeBrowser tab is active.
 * onCreate must run first: it fills the view fields and replaces tabManager with the initialized
 * singleton.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.CombinedBar;
import com.lanretro.mobile.safebrowser.ui.IBrowserActivity;
import com.lanretro.mobile.safebrowser.welcome.Command;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;

public class HostActivity implements IBrowserActivity {
    /**
     * Created on the constructing thread, so it posts to that thread's Looper. initializeTabs
     * passes it to the tab manager.
     */
    private Handler handler = new Handler();

    private BaseHostActivity hostActivity;
    // The tab manager that holds the Tabs
    private BaseTabManager tabManager;
    /**
     * When true, the host owns the window: no title or content view is set here, back stops at the
     * first page, and the header strip turns black.
     */
    private Boolean embeddedMode;

    private HorizontalScrollView scrollView;
    private ImageView addTabButton;
    private TextView addTabLabel;
    private RelativeLayout addTabLayout;
    private boolean privateMode;
    
    
    public HostActivity(BaseHostActivity hostActivity,BaseTabManager tabManager,Boolean embeddedMode) {
        super();
        this.hostActivity = hostActivity;
        this.tabManager = tabManager;
        this.embeddedMode = embeddedMode;
    }

    /**
     * Callbacks the tab manager makes while creating and selecting tabs. They keep each fragment
     * tied to the title TextView inside its header.
     */
    private BaseTabManager.PostActionListener postActionListener = new BaseTabManager.PostActionListener() {

        // Gives the fragment the header's title view. The cast assumes every tab fragment is a
        // SafeBrowser.
        @Override
        public void postInitFragment(View v, Fragment fragment) {
            // Get title view and set it into the fragment for display purpose
            TextView textView = (TextView)v.findViewById(R.id.title);
            ((SafeBrowser)fragment).setTabTitleView(textView);
        }

        @Override
        public void updateIndicator(boolean isTabSelected, View v) {
            View view = v.findViewById(R.id.tab_close_icon);
            // Only the selected tab shows its close icon. INVISIBLE, unlike GONE, keeps the icon's
            // space, so header widths do not change when the selection moves.
            if (isTabSelected) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public View postCreateIndicator(String tag, Bundle b) {

            return createIndicatorView(tag, b);
        }
    };

    protected void closeAllTabs() {
        // The replacement tab is built with false where the add-tab button passes privateMode, so
        // the strip is never left without a tab.
        tabManager.removeAllTab();
        tabManager.newBuilder(false).createTab();

    }

    /**
     * Runs when removeActiveTab reports false. The active tab is kept but sent back to
     * about:welcome, and its back history is cleared.
     */
    protected void closeBrowser() {
        SafeBrowser fragment = (SafeBrowser)tabManager.getActiveTabFragment();
        fragment.loadUrl("about:welcome");
        fragment.clearHistory();
    }

    /**
     * Inflates one tab header from tab_indicator and tags it with the tab's tag. The title comes
     * from the bundle's arg_tab_title and gets a 25-pixel horizontal fade. If that value is null
     * or empty, the new_tab string is used, but only when the inflated title view has no text of
     * its own.
     */
    public View createIndicatorView(String tag, Bundle b) {
        Log.v("HostActivity", "enter createIndicatorView");
        LayoutInflater inflater = (LayoutInflater)hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.tab_indicator, null);
        TextView titleView = (TextView)v.findViewById(R.id.title);
        String title = b.getString("arg_tab_title");
        Log.d("HostActivity", "tab tile equal to " + title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setHorizontalFadingEdgeEnabled(true);
            titleView.setFadingEdgeLength(25);
            titleView.setText(title);
        } else {
            if (titleView.getText().equals("")) {
                titleView.setText(R.string.new_tab);
            }
        }
        final ImageView mCloseImage = (ImageView)v.findViewById(R.id.tab_close_icon);
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon acts on the active tab, which updateIndicator makes the only tab
                // with a visible icon. New-tab is re-enabled afterwards whether the tab was
                // removed or only reset.
                if (!getTabManager(HostActivity.this).removeActiveTab()) {
                    closeBrowser();
                }
                enableNewTab(true);
            }
        });
        v.setTag(tag);
        Log.v("HostActivity", "leave createIndicatorView");
        return v;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The search key is reported handled on both down and up. Only the up event opens the URL
        // screen, seeded with the active tab's requestURL().
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                requestURL(((SafeBrowser)tabManager.getActiveTabFragment()).requestURL());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackKeyUp() {
        SafeBrowser fragment = (SafeBrowser)tabManager.getActiveTabFragment();
        if (fragment != null) {
            // Example in embedded mode: on the first page canGoBack() is false, so false is
            // returned and the host handles back itself. In every other case goBack runs and back
            // is reported handled, including when there is no fragment.
            if (embeddedMode && fragment.getWebView() != null && !fragment.getWebView().canGoBack()) {
                return false;
            }
            fragment.goBack(embeddedMode);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateNewTabLayout(newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedIntanceState) {
        // In embedded mode no content view is set here, so the host's own layout must already
        // contain tablet_framelayout and the other ids looked up below.
        if (!embeddedMode) {
            hostActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            hostActivity.setContentView(R.layout.tab_content);
        }
        FrameLayout tblRealLayout = (FrameLayout)hostActivity.findViewById(R.id.tablet_framelayout);
        // Touches on the content frame are forwarded to the host's onTouchEvent, and its return
        // value decides whether the touch is consumed.
        tblRealLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return getHostActivity(HostActivity.this).onTouchEvent(event);
            }
        });
        updateNewTabLayout(hostActivity.getResources().getConfiguration().orientation);
        // scrollView must be found before initializeTabs, because that call passes it to
        // TabletTabManager.
        scrollView = (HorizontalScrollView)hostActivity.findViewById(R.id.hscroll);
        addTabButton = (ImageView)hostActivity.findViewById(R.id.add_tab);
        ImageButton tabPagesButton = (ImageButton)hostActivity.findViewById(R.id.tab_pages_close);

        addTabLabel = (TextView)hostActivity.findViewById(R.id.tab_pages_add);
        addTabLayout = (RelativeLayout)hostActivity.findViewById(R.id.tab_pages_add_layout);
        tabPagesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getHostActivity(HostActivity.this).snapToScreen(10);
            }
        });

        addTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At the limit, the add control is disabled and nothing is created. For example,
                // if getMaxPageCount() returns n and n tabs are open, a tap only disables the
                // control. Below the limit, a tab is built with the current private mode and no
                // float bar.
                if (BaseTabManager.getInstance().getTabs().size() >= BaseTabManager.getInstance()
                        .getMaxPageCount()) {
                    enableNewTab(false);
                    Log.d("HostActivity", "onHiddenChanged: Reached MAX Tabs ==== "
                            + BaseTabManager.getInstance().getTabs().size());
                    return;
                } else {
                    enableNewTab(true);
                    getTabManager(HostActivity.this).newBuilder(
                            readPrivateMode(HostActivity.this)).hideFloatBar().createTab();
                    // Selects whatever tag the manager reports as active immediately after
                    // createTab.
                    String tag = getTabManager(HostActivity.this).getActiveTabTag();
                    getTabManager(HostActivity.this).activeTab(tag);
                }
            }
        });

        // Initializes the shared tab manager with the views found above and replaces the
        // constructor's tabManager with it.
        initializeTabs();
        RelativeLayout headerLayout = (RelativeLayout)hostActivity.findViewById(R.id.tablet_header_layout);
        if (embeddedMode) {
        	headerLayout.setBackgroundColor(hostActivity.getResources().getColor(R.color.black));
        } 

     }

    /**
     * Portrait gives a 40x40 dp square with the label hidden; landscape gives a 120x40 dp box with
     * the label shown. Both are pinned to the right edge. At density 2.0 that is 80x80 px or
     * 240x80 px. Any other orientation value leaves the layout as it is.
     */
    public void updateNewTabLayout(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout tabPagesAdd = (RelativeLayout)hostActivity
                    .findViewById(R.id.tab_pages_add_layout);
            // applyDimension converts dp to pixels and the int cast truncates, so 40 dp at density
            // 1.33 gives 53 px.
            int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, hostActivity
                    .getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px, px);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tabPagesAdd.setLayoutParams(params);
            TextView tabPagesAddText = (TextView)hostActivity.findViewById(R.id.tab_pages_add);
            tabPagesAddText.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout tabPagesAdd = (RelativeLayout)hostActivity
                    .findViewById(R.id.tab_pages_add_layout);
            Resources resource = hostActivity.getResources();
            int py = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    resource.getDisplayMetrics());
            int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                    resource.getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px, py);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tabPagesAdd.setLayoutParams(params);
            TextView tabPagesAddText = (TextView)hostActivity.findViewById(R.id.tab_pages_add);
            tabPagesAddText.setVisibility(View.VISIBLE);

        } else {
            // do nothing in other orientation
        }

    }

    @Override
    public void setActivityContentView() {
        hostActivity.setContentView(R.layout.tab_content);
    }

    @Override
    public boolean onCustomMenuItemSelected(BaseHostActivity.MenuItems intent) {
        // Every choice acts on the active SafeBrowser tab. Its find dialog is closed first, even
        // for the find-text choice, which reopens it below.
        SafeBrowser tab = (SafeBrowser)tabManager.getActiveTabFragment();
        tab.hideFindDialog();
        WebView currentWebView = tab.getWebView();
        switch (intent) {
            case ID_MENU_CLEAR_HISTORY:
                // The clear, history, settings and help choices register a WelcomeUtil object
                // under the name welcomeassistant, with a different getInstance argument for each.
                // WebView exposes such an object only to pages loaded after registration, which is
                // why history and settings reload about:welcome right after.
                currentWebView.addJavascriptInterface(WelcomeUtil.getInstance("bookmarks"),
                        "welcomeassistant");
                hostActivity.clearCommand(tab.getActivity(), currentWebView, Command.CLEAR_HISTORY);
                break;
            case ID_MENU_CLEAR_ALL:
                currentWebView.addJavascriptInterface(WelcomeUtil.getInstance("bookmarks"),
                        "welcomeassistant");
                hostActivity.clearCommand(tab.getActivity(), currentWebView, Command.CLEAR_ALL);
                break;
            case ID_MENU_PASSWORD_GEN:
                hostActivity.showPasswordGeneratorDialog();
                break;
            case ID_MENU_HISTORY:
                currentWebView.addJavascriptInterface(
                        WelcomeUtil.getInstance("history"), "welcomeassistant");
                currentWebView.loadUrl(UrlMap.urlMap.get("about:welcome"));
                break;
            case ID_MENU_PRINT_WEBVIEW:
                hostActivity.printWebview(currentWebView);
                break;
            case ID_MENU_SETTINGS:
                currentWebView.addJavascriptInterface(
                        WelcomeUtil.getInstance("settings"), "welcomeassistant");
                currentWebView.loadUrl(UrlMap.urlMap.get("about:welcome"));
                break;
            case ID_MENU_HELP:
                currentWebView.addJavascriptInterface(WelcomeUtil.getInstance("bookmarks"),
                        "welcomeassistant");
                WelcomeUtil.getInstance().showHelp();
                break;
            case ID_MENU_FIND_TEXT:
                tab.showFindDialog();
                Utils.openSoftInputFromWindow(currentWebView);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public String getCurrentlyLoadedUrl() {
        return ((SafeBrowser)tabManager.getActiveTabFragment()).getCurrentUrl();
    }

    @Override
    public BaseTabManager initializeTabs() {
        LinearLayout indicatorContainer = (LinearLayout)hostActivity
                .findViewById(R.id.indicator_container);
        // Fragments go into web_fragment_container and headers into indicator_container. Every
        // tab's fragment is a SafeBrowser.
        TabletTabManager.initTabManager(postActionListener, hostActivity, indicatorContainer,
                R.id.web_fragment_container, handler, scrollView, SafeBrowser.class);
        tabManager = BaseTabManager.getInstance();
        return tabManager;
    }

    /**
     * These static accessors let the anonymous listeners reach instance state through
     * HostActivity.this.
     */
    static BaseHostActivity getHostActivity(HostActivity instance) {
        return instance.hostActivity;
    }

    @Override
    public void enableNewTab(boolean enable) {
        // The label is changed only while isShown() is true. In portrait it is GONE, so there it
        // keeps its old enabled state.
        addTabLayout.setEnabled(enable);
        addTabButton.setEnabled(enable);
        if (addTabLabel.isShown()) {
            addTabLabel.setEnabled(enable);
        }
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    @Override
    public void setPrivateMode(boolean privateMode) {
    }

    static BaseTabManager getTabManager(HostActivity instance) {
        return instance.tabManager;
    }

    static boolean readPrivateMode(HostActivity instance) {
        return instance.privateMode;
    }

    public void requestURL(String url) {
        // Request code 1 comes back through onActivityResult, which loads the returned key_url
        // when the result is RESULT_OK.
        Intent intent = new Intent(hostActivity, CombinedBar.class);
        intent.putExtra("key_url", url);
        hostActivity.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 45 is forwarded to the active tab only if it is a SafeBrowser; the
        // instanceof test also rules out null.
        if (requestCode == 45) {
            Fragment fragment = tabManager.getActiveTabFragment();
            if (fragment != null && fragment instanceof SafeBrowser) {
                ((SafeBrowser)fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
        Log.d("HostActivity", "********** REQUEST_CODE_GET_URL" + requestCode
                + " , Result code : " + resultCode);
        // The URL returned by requestURL loads into whichever tab is active when the result
        // arrives.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            SafeBrowser fragment = (SafeBrowser)tabManager.getActiveTabFragment();
            fragment.loadUrl(data.getStringExtra("key_url"));
        }

    }
}
