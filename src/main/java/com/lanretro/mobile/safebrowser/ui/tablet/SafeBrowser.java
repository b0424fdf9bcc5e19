/*
 * Runs one tablet browser tab as a fragment built on BaseBrowser. It owns a single TabletWebView
 * driven by SafeWebViewClient and SafeWebChromeClient, plus a title bar with an address field,
 * search suggestions, refresh/stop, back/forward, bookmark and site-rating controls. User
 * navigation flows through openPage, then normalizeUrl, then loadUrl, which applies the block
 * list, the whitelist and rating lookups before loadUrlInWebView posts the real load. Rating
 * results return through onRatingTaskCompleted and ratingHandler messages, which update the rating
 * button or swap in a warning page. loadingUrl, currentUrl, isLoading, userStopped, urlReady and
 * the client's page state are shared by all of these and must move together through each load.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity;
import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.history.Record;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.safebrowser.service.BackgroundTask;
import com.lanretro.mobile.safebrowser.ui.AuthenticationDialog;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseBrowserSearchSuggestions;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseMenu;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.BrowserExtension;
import com.lanretro.mobile.safebrowser.ui.CombinedBarAdapter;
import com.lanretro.mobile.safebrowser.ui.CombinedBarSuggestion;
import com.lanretro.mobile.safebrowser.ui.Commander;
import com.lanretro.mobile.safebrowser.ui.RatingActivity;
import com.lanretro.mobile.safebrowser.ui.SSLErrorDialog;
import com.lanretro.mobile.safebrowser.ui.phone.FindDialog;
import com.lanretro.mobile.safebrowser.ui.phone.WelcomePage;
import com.lanretro.mobile.safebrowser.util.BlockedPageList;
import com.lanretro.mobile.idsafe.util.ClipboardWrapper;
import com.lanretro.mobile.safebrowser.util.pages.MaliciousWarningPage;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;
import com.lanretro.mobile.wrsc.WRSClientResponse;
import com.lanretro.mobile.wrsc.WRSWorkAsyncTask;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * The root view is inflated once and kept in rootView, so a later onCreateView reuses it and only
 * restores WebView state; onDestroyView detaches it from its parent so it can be re-added.
 */
public class SafeBrowser extends BaseBrowser {
    private TextView titleBarAddress;
    private FrameLayout fullscreenContainer;
    private FrameLayout tabletFrameLayout;
    private Button backButton;
    private Button forwardButton;
    private View videoLoadingProgressView;
    /**
     * The full-screen view handed over by onShowCustomView; non-null means a video is full screen,
     * which is why goBack closes it before doing anything else.
     */
    private View customView;
    private WebChromeClient chromeClient;
    /**
     * Must be told through onCustomViewHidden when full screen ends; onHideCustomView clears it
     * afterwards so it is called at most once per session.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View headerSeparator;
    private ImageButton safeWebButton;
    private TextView saveNoteText;
    private ImageView saveNoteImage;
    private ImageView closeNoteSaveButton, faviconView;
    private RelativeLayout noteSaveAlertContainer;
    /**
     * Last non-empty clipboard text seen while the app state is BROWSER; dismissSaveNoteAlert
     * broadcasts it.
     */
    private String clipboardText;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * Read from the fragment arguments in onCreate. When present, this tab answers a window-open
     * request, and attachWebViewTransport hands this tab's WebView to it instead of loading an
     * initial URL.
     */
    private Message webViewTransportMessage;
    private FrameLayout webViewContainer;

    /**
     * currentUrl holds the last finished page after resolveNamedUrl. pageTitle is reset to null on
     * each page start so onPageFinished can tell whether a title arrived and fall back to the URL.
     */
    private String currentUrl, pageTitle;
    /**
     * Set by stop() and cleared by onPageStarted; while true, onProgressChanged and onPageFinished
     * leave the address field as stop() set it.
     */
    private boolean userStopped = false;
    /**
     * Becomes true once a load passes 30 percent progress; stop() then shows getUrl() rather than
     * getOriginalUrl().
     */
    private boolean urlReady = false;
    private ProgressBar progressBar;
    private ImageButton refreshButton;
    private TabletWebView webView;
    private boolean isDestroyed = false;
    /**
     * Tracks whether the fragment is resumed, so a WebView rebuilt after a renderer crash is
     * resumed only if the tab is active.
     */
    private boolean isResumed = false;
    private boolean pendingFirstLoad = true;
    private ListView suggestionsList;
    private String tabTag;
    private LinearLayout searchSuggestionsLayout;
    private ImageButton addressGoButton;
    private BaseBrowserSearchSuggestions searchSuggestions = null;
    private boolean isPrivate;
    /**
     * The URL of the load in progress; it is null or empty between loads. getCurrentUrl prefers
     * it, and onReceivedError replaces the page only when the failing URL matches it.
     */
    private String loadingUrl;
    private Handler ratingHandler;
    /**
     * Last rating response stored by setWrsReponse; the rating button's click handler reads it to
     * choose which URL to report.
     */
    private WRSClientResponse wrsResponse;
    /**
     * URL that the latest rating applies to; onPageStarted skips a fresh lookup when the starting
     * URL equals it, so a "continue" past a warning is not rated again.
     */
    private String ratingUrl;
    /**
     * URL most recently rated as blocked; it is shown in the address bar on the warning page,
     * passed to the rating screen, and reloaded when going back onto a warning page.
     */
    private String badSiteDomain;
    private FindDialog findDialog;
    private TextView tabTitleView;
    private View titleBarAddressLayout;
    private View titleBarAddressLayoutEdit;
    private ImageButton bookmarksButton;
    private ImageButton addBookmarkButton;
    private ImageButton actionMenuButton;
    /**
     * True from beginPageLoad or loadUrl until onPageFinished. It gates progress bar updates and
     * the cancel icon on the refresh button, and makes loadUrlByGuid open a new tab instead.
     */
    private boolean isLoading;
    private View rootView;
    /**
     * Snapshot of the custom menu's state taken in updateActionMenuState before the menu is shown.
     */
    boolean isMenuShowing = false;

    /**
     * Detached by updateUrlField while it sets text programmatically, so only user typing shows
     * the clear button or starts a suggestion search.
     */
    private TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.v("NSB", "registEvent afterTextChanged()");
            // Empty text hides both the clear button and any open suggestion panel; non-empty text
            // is handed to the debounced scheduler.
            if (!TextUtils.isEmpty(s.toString())) {
                mEmbbedTitleBarAddrEditClearText.setVisibility(View.VISIBLE);
                scheduleSuggestionSearch(s.toString());
            } else {
                mEmbbedTitleBarAddrEditClearText.setVisibility(View.GONE);
                searchSuggestionsLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Suggestion pipeline on the looper of the thread that built the fragment. Message 3 carries
     * the typed query and starts a lookup; the lookup replies with message 2 carrying the result
     * adapter. lastQuery remembers the newest query so results for older text can be dropped.
     */
    private Handler suggestionHandler = new Handler() {
        String lastQuery = "";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // suggestions are ready
                    showSuggestions((CombinedBarAdapter) msg.obj);
                    break;
                case 3:
                    // request suggestions for the typed text
                    lastQuery = (String) msg.obj;
                    // Created lazily on the first query and reused for all later requests.
                    if (searchSuggestions == null) {
                        searchSuggestions = new BaseBrowserSearchSuggestions();
                    }
                    // suggestionHandler is passed as the reply target, so finished results come
                    // back here as message 2.
                    searchSuggestions.sendSearchRequest(getActivity(), suggestionHandler,
                            lastQuery);
                    break;
            }
            super.handleMessage(msg);
        }

        // The adapter is always installed, but the panel opens only if the edit box is visible,
        // its text still equals lastQuery, and there is at least one item. For example, if "ab"
        // was requested and the user has since typed "abc", the "ab" results are set but the panel
        // stays hidden.
        private void showSuggestions(CombinedBarAdapter adapter) {
            suggestionsList.setAdapter(adapter);
            if (!mEmbbedAddressEditText.isShown()
                    || !TextUtils.equals(lastQuery, mEmbbedAddressEditText.getText().toString())
                    || suggestionsList.getCount() <= 0) {
                return;
            }
            ViewGroup.MarginLayoutParams mParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            searchSuggestionsLayout.bringToFront();
            searchSuggestionsLayout.setVisibility(View.VISIBLE);
            // Margins are left 153dp, top 44dp and right 160dp while the rating button is visible,
            // or 120dp on the right otherwise, so the panel ends before the controls at the right
            // of the bar.
            if (safeWebButton.isShown()) {
                mParams.setMargins(UiUtil.inDPUnits(getActivity(), 153),
                        UiUtil.inDPUnits(getActivity(), 44), UiUtil.inDPUnits(getActivity(), 160),
                        0);
                searchSuggestionsLayout.setLayoutParams(mParams);
            } else {
                mParams.setMargins(UiUtil.inDPUnits(getActivity(), 153),
                        UiUtil.inDPUnits(getActivity(), 44), UiUtil.inDPUnits(getActivity(), 120),
                        0);
                searchSuggestionsLayout.setLayoutParams(mParams);
            }
        }
    };

    private Record currentRecord = null;

    /**
     * Starts all URL fields as empty strings rather than null, so early equals calls in reloadPage
     * and getCurrentUrl have a value to work with.
     */
    private void initURLField() {
        Log.v("NSB", "enter initURLField");

        pageTitle = "";
        loadingUrl = "";
        currentUrl = "";

        Log.v("NSB", "leave initURLField");
    }

    private void initBackAndForwardButton() {
        Log.v("NSB", "enter initBackAndForwardButton");
        backButton = (Button) rootView.findViewById(R.id.back);
        forwardButton = (Button) rootView.findViewById(R.id.forward);
        // Both buttons start disabled; updateNavigationState enables them after a page finishes,
        // from the WebView's history.
        backButton.setEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sIsEmbedded is passed as callParent, so in embedded mode reaching the start of
                // history does not call onExit.
                goBack(sIsEmbedded);
            }
        });
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForwardInHistory();
            }
        });
        Log.v("NSB", "leave initBackAndForwardButton");
    }

    private void initBookmarkButtons() {
        Log.v("NSB", "enter initBookmarkButton");

        bookmarksButton = (ImageButton) rootView.findViewById(R.id.view_bookmarks);
        bookmarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmarks page is generated by doTransformation first; only then does
                // getTargetFileURL point at a file that openPage can load.
                WelcomePage welcomePage = new WelcomePage();
                welcomePage.doTransformation();
                openPage(welcomePage.getTargetFileURL());
            }
        });

        addBookmarkButton = (ImageButton) rootView.findViewById(R.id.add_bookmark);
        addBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("NSB", "add bookmark button clicked");
                addCurrentPageBookmark();
            }
        });

        Log.v("NSB", "leave initBookmarkButton");
    }

    private void initActionMenu() {
        Log.v("NSB", "in initActionMenu");

        actionMenuButton = (ImageButton) rootView.findViewById(R.id.action_menu);
        actionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu id -1 is passed straight through setCustomMenu to showCustomMenu.
                setCustomMenu(v, -1);
            }
        });
    }

    private void initSuggestionList() {
        // Each handled type sends its usage ping and then opens a page; every click, handled or
        // not, closes the address edit bar afterwards.
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CombinedBarSuggestion suggestion = (CombinedBarSuggestion) parent
                        .getItemAtPosition(position);
                switch (suggestion.getType()) {
                    case 1:
                        // search suggestion
                        PingImplement.getInstance().pingOpenedFromSuggested(getActivity());
                        String keywords = suggestion.getTitle();
                        // Search suggestions open a search URL built from the suggestion's title,
                        // while bookmark and history entries open their subtitle as the URL.
                        String toGo = Utils.getSearchURL(keywords, "&dev=DRDPH", "&chn=BRSRCH");
                        openPage(toGo);
                        break;
                    case 3:
                        // bookmark
                        PingImplement.getInstance().pingBookmarkedPageView(getActivity());
                        openPage(suggestion.getSubtitle());
                        break;
                    case 0:
                        // history
                        PingImplement.getInstance().pingHistoryView(getActivity());
                        openPage(suggestion.getSubtitle());
                        break;
                }
                hideTitleBarAddressEdit();
            }
        });
    }

    /**
     * Registered from onCreate and removed in onDestroy. The save-note banner is shown only when
     * the app state is BROWSER and the views exist; noteSaveAlertContainer stays null until
     * onCreateView runs, so earlier clipboard changes are ignored.
     */
    @TargetApi(11)
    private void initClipboardListener() {
        final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                String currentState = ConfigurationManager.getInstance().getCurrentState(
                        "appState");
                if (currentState != null && currentState.equals("BROWSER")
                        && noteSaveAlertContainer != null) {
                    CharSequence newClipboardText = clipboard.getText();
                    // Empty clipboard text neither replaces clipboardText nor shows the banner.
                    if (newClipboardText != null && !newClipboardText.toString().isEmpty()) {
                        clipboardText = newClipboardText.toString();
                        noteSaveAlertContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    /**
     * webViewPreviousState moves to PAGE_STARTED in onPageStarted and back to PAGE_INITED in
     * onPageFinished, and becomes PAGE_REDIRECTED when a link is re-routed through openPage. Only
     * a finish that directly follows a start counts as a completed load for hook injection, rating
     * display and history.
     */
    private class SafeWebViewClient extends WebViewClient {
        private int webViewPreviousState;
        private final int PAGE_INITED = 0;
        private final int PAGE_STARTED = 1;
        private final int PAGE_REDIRECTED = 2;

        // this overrides links on page
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("NSB", "shouldOverrideUrlLoading Check: " + url);
            Log.d("NSB", "shouldOverrideUrlLoading Check2: " + currentUrl);
            // With no activity, or a null URL, the navigation is swallowed.
            if (getActivity() == null || url == null) {
                return true;
            }
            // Offline, the WebView is allowed to try the load itself so its normal failure path
            // runs, after a toast.
            if (!Utils.isOnline(getActivity())) {
                Toast.makeText(getActivity(), getText(R.string.no_internet), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
            if (url.equals("file:///android_asset/webkit/")) {
                return false;
            }

            if (url.equals("about:blank")) {
                return false;
            }

            // The exit link on the warning page leads to the welcome page instead of the blocked
            // site.
            if (MaliciousWarningPage.isExitUrl(url)) {
                openPage("about:welcome");
                return true;
            } else if (url.startsWith("mailto:")) {
                if (MailTo.isMailTo(url)) {
                    MailTo mailTo = MailTo.parse(url);
                    String recipient = mailTo.getTo();
                    String subject = mailTo.getSubject();
                    String body = mailTo.getBody();
                    String cc = mailTo.getCc();
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    if (recipient != null) {
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                            recipient
                        });
                    }
                    if (body != null) {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    }
                    if (subject != null) {
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    }
                    if (cc != null) {
                        intent.putExtra(android.content.Intent.EXTRA_CC, cc);
                    }
                    startActivity(intent);
                }
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (Utils.isCallable(intent, getActivity())) {
                    startActivity(intent);
                    return true;
                }
            } else if (url.startsWith("geo:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // A "check detail" link on the warning page yields the resource page to open; null
            // means the URL is not such a link.
            String resource = MaliciousWarningPage.isCheckDetail(url);
            if (resource != null) {
                openPage(resource);
                return true;
            }

            // A "continue" link is honoured only while the warning page is displayed. Setting
            // ratingUrl to the target keeps onPageStarted from starting another blocking lookup,
            // and the target is loaded straight into the WebView so openPage's checks do not run
            // again. The link is consumed either way.
            String targetUrl = MaliciousWarningPage.isContinue(url);
            if (targetUrl != null && webView.getUrl() != null) {
                if (webView.getUrl().endsWith(UrlMap.WANRING_PAGE_URL_END)
                        || webView.getUrl().endsWith(
                                UrlMap.WANRING_PAGE_URL_POUND_END)) {
                    PingImplement.getInstance().pingBlockedWebContinue(getActivity());
                    requestWRS(WRSWorkAsyncTask.RequestType.UPDATE_RATING, targetUrl);
                    ratingUrl = targetUrl;
                    view.loadUrl(targetUrl);
                }
                return true;
            }
            if (UrlMap.WANRING_PAGE_URL.equals(webView.getUrl())
                    || UrlMap.WANRING_PAGE_URL_POUND.equals(webView.getUrl())) {
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(loadingUrl)
                        && !url.startsWith("nsb:")) {
                    if (Utils.getDomainName(url).contentEquals(Utils.getDomainName(loadingUrl))) {
                        view.loadUrl(url);
                        return true;
                    }
                }
            }
            // Opening Playstore.
            if (Utils.isMarketURL(url)) {
                Log.d("NSB", "Opening Playstore ...");
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (Utils.isCallable(playStoreIntent, getActivity()) && isFragmentShowing()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (SecurityException se) {
                        SentryLogcatAdapter.e("NSB", "Error : " + se.getMessage());
                    }
                }
                return true;
            }
            // Any other scheme is parsed as an intent URI. Clearing the component and selector and
            // adding CATEGORY_BROWSABLE limits the launch to browsable activities rather than a
            // component named by the page. If nothing resolves, the browser_fallback_url extra is
            // opened, and openPage ignores a null one.
            if (!url.startsWith("http://") && !url.startsWith("https://")
                    && !url.startsWith("file://")) {
                Intent intent;
                try {
                    Context context = view.getContext();
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.stopLoading();
                        PackageManager packageManager = context.getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null && isFragmentShowing()) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            openPage(fallbackUrl);
                        }
                        return true;
                    }
                } catch (URISyntaxException e) {
                    SentryLogcatAdapter.e("NSB", "Can't resolve " + url, e);
                }
            }
            // Every ordinary link is re-routed through openPage so block-list and rating checks
            // apply; marking the state as redirected keeps a finish that arrives before the next
            // start from counting as a completed load.
            openPage(url);
            webViewPreviousState = PAGE_REDIRECTED;
            return true;
        }

        /**
         * Ends a load. Timers paused in onPageStarted are resumed, and the completion work runs
         * only when the previous state is PAGE_STARTED. The finished URL is then stored, the
         * address field and tab title are refreshed, and cookies are synced.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            Log.v("NSB", "enter onPageFinished " + url);
            Log.v("NSB", "url: " + url + " loaded");

            if (getActivity() == null) {
                return;
            }
            view.resumeTimers();
            // The browser hook is injected only for completed loads of web pages, never for about:
            // or file: pages.
            if (browserImpl != null && webViewPreviousState == PAGE_STARTED && (!url.startsWith("about:")) && (!url.startsWith("file:"))) {
                browserImpl.injectBrowserHook();
            }
            if (webViewPreviousState == PAGE_STARTED) {
                onFinalPageLoadCompleted(url);
                currentRecord = new Record();
                // Only http(s) pages get a history record titled with their domain name, and
                // private tabs never send one to BackgroundTask.
                if (currentRecord != null && url != null && url.startsWith("http")) {
                    currentRecord.setURL(url);
                    String title = Utils.getDomainName(url);
                    if (title != null) {
                        currentRecord.setTitle(title);
                    }
                    if (!isPrivate) {
                        BackgroundTask.getInstance().updateWebpageRecord(currentRecord);
                    }
                }
            }
            // Resetting the state means a second finish reported for the same load does not record
            // it or rate it again.
            webViewPreviousState = PAGE_INITED;

            bindRefreshClickListener(refreshButton);
            updateNavigationState();

            currentRecord = null;
            loadingUrl = null;
            isLoading = false;
            Log.d("NSB", "url: " + url);
            Log.d("NSB", " mCurrentUrl: " + currentUrl);
            currentUrl = resolveNamedUrl(url);
            // After the user pressed stop, the address field keeps what stop() wrote; otherwise it
            // shows the WebView's URL, or about:blank when there is none.
            if (!userStopped) {
                url = view.getUrl() == null ? "about:blank" : view.getUrl();
                updateUrlField(url);
            }
            Log.d("NSB", " mCurrentUrl2: " + currentUrl);
            // A null pageTitle means no title arrived during this load, so the URL stands in for
            // it, except on the welcome page, whose URL is never shown as a title.
            if (pageTitle == null && tabTitleView != null) {
                pageTitle = currentUrl;
                if (!pageTitle.contains("about:welcome")) {
                    tabTitleView.setText(pageTitle);
                }
            }
            webView.invalidate();
            // CookieSyncManager.getInstance throws IllegalStateException until createInstance has
            // run, so the instance is created and the sync retried once.
            try {
                CookieSyncManager.getInstance().sync();
            } catch (IllegalStateException ex) {
                if (getActivity() != null) {
                    CookieSyncManager.createInstance(getActivity());
                    CookieSyncManager.getInstance().sync();
                }
            }
            Log.v("NSB", "leave onPageFinished");
        }

        /**
         * Starts a load. It clears the stop and address flags and the identity and login
         * availability flags, marks the load as begun, and checks the block list before any
         * broadcast or rating request is made.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (getActivity() == null) {
                return;
            }
            userStopped = false;
            urlReady = false;
            bIdentitiesAvailable = false;
            bLoginsAvailable = false;

            if (sIsEmbedded) {
                ((BaseHostActivity) getActivity()).showMagicButton(View.VISIBLE);
            }

            url = resolveNamedUrl(url);
            Log.d("NSB", "enter onPageStarted " + url);

            beginPageLoad(url);

            view.requestFocus();

            Log.v("NSB", "enter onPageStarted " + url);

            if (faviconView != null) {
                faviconView.setVisibility(View.GONE);
            }

            // A blocked URL is stopped here without setting PAGE_STARTED, so its finish is not
            // treated as a completed load.
            if (blockIfBlocked(url)) {
                webView.stopLoading();
                return;
            }

            // An open-URL broadcast is sent for web pages and for two specific local blank-page
            // URLs, but not for other about: or file: pages.
            if ((url != null && (!url.startsWith("about:") && !url.startsWith("file:")))
                    || "file:///data/data/com.lanretro.familysafety/files/blank.html?go=home"
                            .equals(url)
                    || url.startsWith("file:///data/data/com.lanretro.familysafety/files/blank.html?go=warn")) {
                Log.d("NSB", "url should send broadcast");
                Utils.sendOpenUrlBroadcast(getActivity(), url);
            }

            // For web pages, JavaScript timers are paused until progress passes 30 percent or the
            // page finishes, and the welcomeassistant bridge is removed so the page cannot call
            // it.
            if (!(url.startsWith("about:") || url.startsWith("file:"))) {
                Log.d("NSB", "Pause javascript timer");
                view.pauseTimers();
                view.removeJavascriptInterface("welcomeassistant");
            }

            loadingUrl = url;
            updateBookmarkButton();
            // Clearing the title lets onPageFinished detect that no title was received for this
            // page.
            pageTitle = null;

            // request wrs only when it is not about/file page and not in
            // whitelist
            if (!url.equals(ratingUrl) && !(url.startsWith("about:"))
                    && !(url.startsWith("file:")) && !BrowserQuery.getInstance().check(url)) {
                if (ConfigurationManager.getInstance().getRatingLookup()) {
                    Log.i("NSB", "not in whitelist");
                    requestWRS(WRSWorkAsyncTask.RequestType.NOTIFY_RESULT, url);
                }
            }
            webViewPreviousState = PAGE_STARTED;
            Log.v("NSB", "leave onPageStarted");
        }

        /**
         * The error page replaces the tab only when the failing URL equals loadingUrl, ignoring
         * case, so failed sub-resources of a page do not replace it.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            if (getActivity() == null) {
                return;
            }
            Log.v("NSB", "erro code " + errorCode + " error: " + description + " failing url: "
                    + failingUrl);
            if (!Utils.isOnline(getActivity())) {
                Toast.makeText(getActivity(), getText(R.string.no_internet), Toast.LENGTH_LONG)
                        .show();
            }

            if (!TextUtils.isEmpty(failingUrl)
                    && failingUrl.equalsIgnoreCase(loadingUrl)) {
                TabletErrorPage tempErrorPage = new TabletErrorPage();
                tempErrorPage.setErrorInfo(failingUrl);
                // The error page is produced by doTransformation with the failing URL and a search
                // URL, then loaded directly into the WebView without openPage's checks.
                tempErrorPage.setSearchUrl(Utils.getSearchURL(null, "&dev=DRDTBL",
                        "&chn=BRSKWD"));
                tempErrorPage.doTransformation();
                Log.d("NSB",
                        "Load the error page : " + tempErrorPage.getTargetFileURL());
                loadUrlInWebView(tempErrorPage.getTargetFileURL());
            }
        }

        /**
         * Returning true tells the WebView the renderer loss was handled. For this tab's own
         * WebView, the dead view is removed and destroyed, a new one is created with fresh
         * clients, the find bar is pointed at it, and it is resumed only if the tab is resumed.
         */
        @Override
        public boolean onRenderProcessGone(WebView view,
                RenderProcessGoneDetail detail) {
            super.onRenderProcessGone(view, detail);
            SentryLogcatAdapter.e("NSB", "onRenderProcessGone()");
            if (view == webView && webViewContainer != null) {
                webViewContainer.removeView(webView);
                webView.destroy();
                createWebView();
                findDialog.setWebView(webView);
                if (isResumed) {
                    resumeWebView();
                }
            }
            return true;
        }

        /**
         * Authentication prompts are shown only while the tab is visible.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                String host, String realm) {
            if (isFragmentShowing()) {
                AuthenticationDialog dialog = new AuthenticationDialog(getActivity(), view, handler,
                        host, realm);
                dialog.show();
            }
        }

        /**
         * SSL error prompts are likewise shown only while the tab is visible.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (isFragmentShowing()) {
                SSLErrorDialog.show(getActivity(), handler, error);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }
    }

    private class SafeWebChromeClient extends WebChromeClient {

        /**
         * The bar is updated only below 100 percent and while a load is active;
         * finishLoadingIndicator hides it when the page completes.
         */
        private void updateTitleBarProgress(int progress) {
            if (progress < 100 && isLoading) {
                updateLoadProgress(progress);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        /**
         * Location permission prompts are handed to BaseBrowser's checkAndShowLocationPrompt.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            checkAndShowLocationPrompt(origin, callback);
        }

        /**
         * Returning true while the tab is not visible suppresses the WebView's default confirm
         * dialog.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            if (!isFragmentShowing()) {
                return true;
            }
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * The same visibility rule suppresses default alert dialogs for hidden tabs.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (!isFragmentShowing()) {
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Past 30 percent progress, the address field shows the URL being loaded and paused timers
         * resume. For example, an update of 35 sets urlReady, so a later stop() shows getUrl()
         * rather than getOriginalUrl().
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!userStopped && newProgress > 30) {
                urlReady = true;
                updateUrlField(view.getUrl());
                Log.d("NSB", "Resume javascript timer");
                view.resumeTimers();
            }

            Log.v("NSB", "onProgressChanged: " + newProgress);
            updateTitleBarProgress(newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            Log.d("NSB", "Got FavIcon " + icon);
            // Icons with zero width or height are ignored; a valid icon is attached to the pending
            // history record, if any, and shown next to the address.
            if ((icon != null) && (icon.getWidth() > 0) && (icon.getHeight() > 0)) {
                if (currentRecord != null) {
                    currentRecord.setmFavicon(icon);
                }
                if (faviconView != null) {
                    faviconView.setImageBitmap(icon);
                    faviconView.setVisibility(View.VISIBLE);
                } else {
                    faviconView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A missing title is shown as the "new tab" string; pageTitle is updated only when a
            // tab title view has been attached through setTabTitleView.
            if (title == null) {
                title = getString(R.string.new_tab);
            }

            if (tabTitleView != null) {
                tabTitleView.setText(title);
                pageTitle = title;
            }

            if (currentRecord != null) {
                currentRecord.setTitle(title);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            Log.i("NSB", "getVideoLoadingProgressView()");

            // The loading view is inflated once and the same instance is returned on every later
            // call.
            if (videoLoadingProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                videoLoadingProgressView = inflater.inflate(R.layout.phone_video_loading_progress, null);
            }

            return videoLoadingProgressView;
        }

        /**
         * Moves a video into full screen. The video view fills fullscreenContainer, the WebView is
         * hidden, the window gets full-screen flags, and bIsVideoFullScreen is set;
         * onHideCustomView undoes these steps.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.i("NSB", "**** onShowCustomView()" + fullscreenContainer);

            view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
            Log.i("NSB", "**** onShowCustomView() : adding view " + view);
            fullscreenContainer.setBackgroundResource(R.color.black);
            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            webView.setVisibility(View.INVISIBLE);
            if (sIsEmbedded) {
                ((BaseHostActivity) getActivity()).showMagicButton(View.GONE);
            }
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

            fullscreenContainer.setVisibility(View.VISIBLE);
            bIsVideoFullScreen = true;
        }

        @Override
        public void onHideCustomView() {
            Log.i("NSB", "onHideCustomView()");

            // Returning early when nothing is full screen lets pauseFragment and goBack call this
            // unconditionally.
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);

            customView = null;
            fullscreenContainer.setVisibility(View.GONE);

            if (sIsEmbedded) {
                ((BaseHostActivity) getActivity()).showMagicButton(View.VISIBLE);
            }

            // The callback is notified once and then dropped, so the WebView's own exit handling
            // runs a single time.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            // Show the content view.
            webView.setVisibility(View.VISIBLE);
            bIsVideoFullScreen = false;
        }

        /**
         * New-window requests from pages are delegated to BaseBrowser's onCreateNewWindow.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                Message resultMsg) {
            return onCreateNewWindow(view, dialog, userGesture, resultMsg);
        }

    }

    private synchronized void openPage(String url) {
        Log.d("NSB", "webfragment open url : " + url);

        if ((url == null) || ("".equals(url))) {
            return;
        }
        Log.d("NSB", "open url: " + url);

        beginPageLoad(url);

        if (url.startsWith("https://safesearch.ask.com/")) {
            Log.d("NSB", "url: " + url);
        }
        if (url.startsWith("about:")) {
            url = resolveUrlMapping(url);
        }
        try {
            url = normalizeUrl(url);
        } catch (MalformedURLException e) {
            return;
        }

        // Pages that are not http(s), such as local files, get their address field updated before
        // loading; web pages wait for the WebView callbacks to update it.
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            updateUrlField(url);
            loadUrl(url);
        } else {
            loadUrl(url);
        }
    }

    private String normalizeUrl(String url) throws MalformedURLException {
        if (url == null) {
            throw new MalformedURLException(getString(R.string.blank_url));
        }
        String trimmed = url.trim();
        if (trimmed.length() == 0) {
            throw new MalformedURLException(getString(R.string.blank_url));
        }
        if (Utils.isAboutUrl(trimmed)) {
            return resolveUrlMapping(trimmed);
        }
        if (trimmed.startsWith("file://")) {
            return trimmed;
        }
        return !trimmed.startsWith("https://") && !trimmed.startsWith("http://") ? "http://" + trimmed : trimmed;
    }

    /**
     * Loads the URL straight into the WebView, bypassing the block list and rating checks in
     * loadUrl.
     */
    public void openJavaScriptUrl(String url) {
        loadUrlInWebView(url);
    }

    /**
     * The load is posted to the WebView's message queue so it runs after the current callback
     * returns. webView is checked again inside the runnable because onDestroy may have set it to
     * null by then.
     */
    void loadUrlInWebView(final String url) {

        if (webView != null) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });
        }

    }

    /**
     * Records loadingUrl and isLoading before any check, so getCurrentUrl and the refresh button
     * reflect the request at once. File URLs skip all checks; other URLs pass a search-redirect
     * rewrite, the block list, and then either the welcome bridge for about: pages or the
     * whitelist and rating lookup for web pages.
     */
    @Override
    public void loadUrl(String url) {
        Log.v("NSB", "enter loadUrl");
        Log.v("NSB", "load url: " + url);

        if (url == null) {
            return;
        }
        this.loadingUrl = url;
        isLoading = true;
        if (Utils.isFileUrl(url)) {
            if (webView == null) {
                if (getActivity() == null) {
                    return;
                }
                // With no WebView yet, a new TabletWebView is created here; it is not added to
                // webViewContainer by this method.
                webView = new TabletWebView(getActivity());
            }
            loadUrlInWebView(url);
            return;
        }

        // Redirected DNS-search URLs are turned into a normal search. For "...?q=cats&x=1" the
        // query "q=cats&x=1" splits on "=" into "q", "cats&x" and "1", and "cats&x" is cut at "&"
        // to give the keyword "cats".
        if (url.startsWith("http://dnssearch.rr.com/?q=")) {
            try {
                URL rrUrl = new URL(url);
                String query = rrUrl.getQuery();
                String parts[] = query.split("=");
                if ((parts != null) && (parts.length >= 2)) {
                    String key = parts[1].contains("&") ? parts[1].split("&")[0] : parts[1];
                    String toGo = Utils.getSearchURL(key, "&dev=DRDTBL", "&chn=BRSKWD");
                    openPage(toGo);
                    return;
                }
            } catch (MalformedURLException e) {
                SentryLogcatAdapter.w("NSB", e.getMessage());
            }
        }

        if (blockIfBlocked(url)) {
            Log.d("NSB", "loadUrl the url is blocked");
            return;
        }
        Log.d("NSB", "check whitelist");

        if (webView == null && getActivity() != null) {
            webView = new TabletWebView(getActivity());
        }
        // About pages are loaded from their mapped file with JavaScript on and the
        // welcomeassistant bridge attached, which is why the bridge is removed for every other
        // URL.
        if (Utils.isAboutUrl(url)) {
            String realUrl = resolveUrlMapping(url);
            if (webView != null) {
                webView.getSettings().setLightTouchEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(WelcomeUtil.getInstance("bookmarks"),
                        "welcomeassistant");

                loadUrlInWebView(realUrl);
            }

        } else {
            if (webView != null) {
                webView.removeJavascriptInterface("welcomeassistant");
            }

            // Whitelisted URLs load directly. Otherwise, when rating lookup is enabled, a
            // NOTIFY_RESULT lookup runs while the page loads in parallel, and
            // onRatingTaskCompleted may later replace it with the warning page.
            if (BrowserQuery.getInstance().check(url)) {
                if (webView != null) {
                    loadUrlInWebView(url);
                }
            } else if (ConfigurationManager.getInstance().getRatingLookup()) {

                Log.d("NSB", "not in whitelist");
                requestWRS(WRSWorkAsyncTask.RequestType.NOTIFY_RESULT, url);

                if (webView != null) {
                    loadUrlInWebView(url);
                }
            } else {
                if (webView != null) {
                    loadUrlInWebView(url);
                }
            }
        }

        Log.v("NSB", "leave loadUrl");
    }

    /**
     * Returns true and shows the blocked notice when the block list contains the URL; callers must
     * then stop their own load.
     */
    private boolean blockIfBlocked(String url) {
        if (BlockedPageList.getInstance().isPageBlocked(url)) {
            showBlockedPage();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        Log.v("NSB", "enter onStart");
        super.onStart();
        // Warns with a toast when the tab becomes visible while offline.
        if (!Utils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getText(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
        Log.v("NSB", "leave onStart");
    }

    /**
     * Shared start-of-load step for openPage and onPageStarted: it sets isLoading, darkens the
     * header separator, switches the refresh button to cancel where that applies, and starts the
     * bar at 10 percent.
     */
    private void beginPageLoad(String url) {
        isLoading = true;
        headerSeparator.setBackgroundColor(getResources().getColor(R.color.hex_464646));
        updateRefreshState(url);
        bindRefreshClickListener(refreshButton);
        updateLoadProgress(10);
    }

    /**
     * Does nothing unless the fragment is added. Otherwise it puts this tab's WebView into the
     * WebViewTransport from the requesting window and sends the message, which completes the
     * new-window handshake. onCreateView calls it after createWebView, so webView exists by then.
     */
    private void attachWebViewTransport() {
        if (!isAdded()) {
            return;
        }
        if (webView != null && webViewTransportMessage != null) {
            WebView.WebViewTransport t = (WebView.WebViewTransport) webViewTransportMessage.obj;
            t.setWebView(webView);
            webViewTransportMessage.sendToTarget();
        }
    }

    /**
     * Creates the WebView, adds it to webViewContainer, applies BaseBrowser's settings for the
     * tab's private flag, and installs new clients. It runs both at first view creation and after
     * a renderer crash, so each WebView gets its own clients.
     */
    private void createWebView() {
        webView = new TabletWebView(getActivity());
        webViewContainer.addView(webView);
        webView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        super.initWebView(webView, isPrivate);
        SafeWebViewClient client = new SafeWebViewClient();
        chromeClient = new SafeWebChromeClient();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // New tabs are enabled only while the tab count is below the manager's maximum; with a
        // maximum of 8, the eighth open tab disables the action.
        int numTabs = BaseTabManager.getInstance().getTabs().size();
        if (numTabs >= BaseTabManager.getInstance().getMaxPageCount()) {
            ((BaseHostActivity) getActivity()).enableNewTab(false);
        } else {
            ((BaseHostActivity) getActivity()).enableNewTab(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null) {
            return;
        }

        // Cancelled results carry the touch point as x and y extras, defaulting to 0, so an
        // embedded host can test whether that touch hit its floating button.
        switch (requestCode) {
            case 45:
                // login notification
                if (browserImpl != null) {
                    if (resultCode == Activity.RESULT_CANCELED && data != null) {
                        float x = data.getFloatExtra("x", 0);
                        float y = data.getFloatExtra("y", 0);

                        if (BaseBrowser.sIsEmbedded) {
                            ((BaseHostActivity) getActivity()).checkIfMagicButtonClicked(x, y);
                        }
                    }

                    // A login result of 2 shows the vault password error toast; other values show
                    // nothing here.
                    int loginResult = browserImpl.onLoginNotificationReturned(resultCode, data);
                    if (loginResult == 2) {
                        Toast.makeText(getActivity(),
                                R.string.vault_password_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case 46:
                // identity notification
                if (browserImpl != null) {
                    if (resultCode == Activity.RESULT_CANCELED && data != null) {

                        float x = data.getFloatExtra("x", 0);
                        float y = data.getFloatExtra("y", 0);

                        if (BaseBrowser.sIsEmbedded) {
                            ((BaseHostActivity) getActivity()).checkIfMagicButtonClicked(x, y);
                        }
                    }

                    browserImpl.onIdentityNotificationReturned(resultCode, data);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v("NSB", "enter onSaveInstanceState");

        super.onSaveInstanceState(outState);
        // The WebView's history is saved into the fragment's bundle; onCreateView restores it when
        // the root view already exists and a bundle is supplied.
        webView.saveState(outState);
        Log.v("NSB", "leave onSaveInstanceState");
    }

    /**
     * Confirmation dialog shown before private browsing starts. Any earlier instance with the same
     * tag is removed in the same transaction, so only one can be open, and the transaction goes on
     * the back stack so Back dismisses it.
     */
    public static class PrivateBrowsingConfirmDialog extends DialogFragment {
        private CheckBox rememberCheckBox;

        private static void showDialog(FragmentManager fragmentManager) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            Fragment prev = fragmentManager.findFragmentByTag("private_browsing_start_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            new PrivateBrowsingConfirmDialog().show(ft, "private_browsing_start_dialog");
        }

        private final DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirms, then starts private browsing
                if (rememberCheckBox.isChecked()) {
                    ConfigurationManager.getInstance().setSkipPrivateBrowsingMessage(true);
                } else {
                    ConfigurationManager.getInstance().setSkipPrivateBrowsingMessage(false);
                }
                Commander.sendStartPrivateBrowsingIntent(getActivity(), BaseHostActivity.getHostClass());
            }
        };

        static void showConfirmDialog(FragmentManager fragmentManager) {
            showDialog(fragmentManager);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LayoutInflater factory = LayoutInflater.from(getActivity());
            final View textEntryView = factory.inflate(R.layout.private_browsing_confirm_dlg, null);
            rememberCheckBox = (CheckBox) textEntryView.findViewById(R.id.check);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.pb_confirm_dlg_title))
                    .setView(textEntryView)
                    .setCancelable(true)
                    .setPositiveButton(R.string.pb_confirm_start, confirmClickListener)
                    .setNegativeButton(R.string.pb_confirm_cancel, null).create();
        }
    }

    /**
     * Made INVISIBLE rather than GONE; goBack treats only a VISIBLE find bar as open.
     */
    public void hideFindDialog() {
        if (findDialog != null) {
            findDialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requires arguments, since tab_tag, is_private and the transport message are read from them.
     * The transport message is cleared from the arguments after it is read, so a later re-creation
     * from the same arguments does not reuse it.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Log.v("NSB", "enter onCreate");
        super.onCreate(icicle);
        tabTag = getArguments().getString("tab_tag");
        isPrivate = getArguments().getBoolean("is_private");
        webViewTransportMessage = (Message) getArguments().getParcelable("arg_webview_transport_message");
        getArguments().putParcelable("arg_webview_transport_message", null);
        initRatingHandler();
        Log.d("NSB", "tab tag " + tabTag);
        Log.v("NSB", "leave onCreate");

        // The clipboard listener is registered here and removed in onDestroy, so it lives as long
        // as the fragment, not its view.
        initClipboardListener();
    }

    /**
     * Handler for rating results and link actions. Case 7 displays a rating only while online;
     * case 4 is the reply from requestFocusNodeHref and reads the link from the message's "url"
     * data.
     */
    private void initRatingHandler() {
        ratingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 7:
                        // rating lookup completed
                        if (Utils.isOnline(getActivity())) {
                            WRSClientResponse result = (WRSClientResponse) msg.obj;
                            displayWrsRating(result);
                        }
                        break;
                    case 5: {
                        // open url in this tab
                        String url = (String) msg.obj;
                        openPage(url);
                        break;
                    }
                    case 4: {
                        // open link in a new tab
                        Bundle bundle = msg.getData();
                        String url = bundle.getString("url");
                        // Market links open externally, and a missing handler is logged instead of
                        // thrown; other links go either to the embedded host as message 2 carrying
                        // an intent with cmd_id 1 and key_url, or to a new tab.
                        if (Utils.isMarketURL(url)) {
                            Log.d("NSB", "Opening Playstore ...");
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)));
                            } catch (ActivityNotFoundException anfe) {
                                SentryLogcatAdapter.e("NSB", "Error : " + anfe.getMessage());
                            }
                            break;

                        } else {

                            if (sIsEmbedded && ((BaseHostActivity) getActivity()).getIDSafeHandler() != null) {
                                // let the host handle the url
                                Message idscMsg = ((BaseHostActivity) getActivity()).getIDSafeHandler()
                                        .obtainMessage(2);
                                Intent intent = new Intent();
                                intent.putExtra("cmd_id", 1);

                                if (url != null) {
                                    intent.putExtra("key_url", url);
                                }
                                idscMsg.obj = intent;
                                ((BaseHostActivity) getActivity()).getIDSafeHandler().sendMessage(idscMsg);

                            } else {
                                // open a new tab
                                Commander.sendNewTabIntent(getActivity(), url, BaseHostActivity.getHostClass());
                            }
                        }
                        break;
                    }
                    case 3:
                        // hide rating notification
                        safeWebButton.setVisibility(View.GONE);
                        break;
                    case 8: {
                        // copy link address
                        String urlStr = (String) msg.getData().get("url");
                        // Only a non-empty link is copied, and a toast confirms the copy.
                        if (urlStr != null && !urlStr.equals("")) {
                            ClipboardWrapper.setText(getActivity(), urlStr);
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.menu_copy_link_address_notification),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Chooses the rating icon. Normal pages show the icon for any rating, with GOOD and BUYSAFE
     * sharing the safe icon and unknown types shown as untested. Local pages that are
     * malicious-warning URLs only show BAD or WARNING icons, and leave the button unchanged
     * otherwise. Every other case, including a null response, hides the button.
     */
    @Override
    public void displayWrsRating(WRSClientResponse wrsResp) {
        if (webView == null) {
            return;
        }
        Log.d("NSB", "URL being displayed : " + webView.getUrl());
        Log.d("NSB", "wrsResp value  : " + (wrsResp == null));
        if ((wrsResp != null) && (!Utils.isFileOrAbout(webView.getUrl()))) {
            switch (wrsResp.getRatingType()) {
                case BAD:
                    Log.d("NSB", "The rating BAD");
                    safeWebButton.setImageResource(R.drawable.icon_sw_warning);
                    break;
                case WARNING:
                    Log.d("NSB", "The rating WARNING");
                    safeWebButton.setImageResource(R.drawable.icon_sw_caution);
                    break;
                case GOOD:
                case BUYSAFE:
                    Log.d("NSB", "The rating GOOD");
                    safeWebButton.setImageResource(R.drawable.icon_sw_safe);
                    break;
                default:
                    Log.d("NSB", "The rating Unknown");
                    safeWebButton.setImageResource(R.drawable.icon_sw_untested);
                    break;
            }
            safeWebButton.setVisibility(View.VISIBLE);
        } else if ((wrsResp != null) && Utils.isMaliciousUrl(webView.getUrl())) {

            switch (wrsResp.getRatingType()) {
                case BAD:
                    safeWebButton.setImageResource(R.drawable.icon_sw_warning);
                    break;
                case WARNING:
                    safeWebButton.setImageResource(R.drawable.icon_sw_caution);
                    break;
                default:
                    break;
            }
            if ((wrsResp.getRatingType() == WRSClientResponse.RatingType.BAD)
                    || (wrsResp.getRatingType() == WRSClientResponse.RatingType.WARNING)) {
                safeWebButton.setVisibility(View.VISIBLE);
            }
        } else {
            safeWebButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        Log.v("NSB", "enter onResume");
        // All resume work is in resumeBrowser, which onHiddenChanged reuses when a hidden tab is
        // shown again.
        super.onResume();
        resumeBrowser();
        Log.v("NSB", "leave onResume");
    }

    /**
     * Hidden or detached tabs stay paused. The full-screen container is removed from the
     * activity's shared tablet layout before being added back, since a view can have only one
     * parent and only the visible tab should own it.
     */
    private void resumeBrowser() {
        if (isHidden() || isDetached()) {
            Log.v("NSB", "**** safe browser fragment is hidden or detached" + this);
            return;
        }
        isResumed = true;
        if (tabletFrameLayout != null && fullscreenContainer != null) {
            Log.v("NSB", "**** onResume: adding customview to main layout");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            tabletFrameLayout.removeView(fullscreenContainer);
            tabletFrameLayout.addView(fullscreenContainer, lp);

        }
        resumeWebView();
        // The address field is refreshed from its own text, or from getCurrentUrl when that text
        // is empty, after resolveNamedUrl; a tab sitting on about:blank reopens it through
        // openPage.
        if (titleBarAddress != null) {
            String url;
            if (titleBarAddress.getText() == "") {
                url = getCurrentUrl();
            } else {
                url = titleBarAddress.getText().toString();
            }
            updateUrlField(resolveNamedUrl(url));
            if (url.contentEquals("about:blank")) {
                openPage("about:blank");
            }
        }
        updateBookmarkButton();
    }

    @Override
    public void onPause() {
        Log.v("NSB", "enter onPause");

        super.onPause();

        pauseFragment();

        Log.v("NSB", "leave onPause");
    }

    @Override
    public void resumeWebView() {
        // The context menu is registered only while the WebView is resumed and unregistered in
        // pauseWebView.
        if (webView != null) {
            webView.onResume();
            registerForContextMenu(webView);
        }
    }

    /**
     * Leaves full-screen video first, then takes the full-screen container out of the shared
     * layout and pauses the WebView, the reverse of resumeBrowser.
     */
    @Override
    public void pauseFragment() {
        isResumed = false;
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
        if (tabletFrameLayout != null && fullscreenContainer != null) {
            Log.v("NSB", "**** onPause: removing customview to main layout");

            tabletFrameLayout.removeView(fullscreenContainer);
        }

        pauseWebView();
    }

    @Override
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
            unregisterForContextMenu(webView);
        }
    }

    /**
     * Restores the reload icon and hides the bar; refreshOrStop reads the bar's visibility to
     * decide between stop and reload.
     */
    private void finishLoadingIndicator() {
        refreshButton.setImageResource(R.drawable.btn_browser_hdr_reload_sel);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Adding bookmarks is enabled only for web pages, which show a saved icon if already
     * bookmarked, and disabled for about: and file: pages. Any IllegalStateException is logged
     * instead of propagated.
     */
    private void updateBookmarkButton() {
        try {
            if (!(Utils.isAboutUrl(getCurrentUrl()) || Utils.isFileUrl(getCurrentUrl()))) {
                addBookmarkButton.setImageResource(R.drawable.btn_toolbar_add_bookmark_tablet);
                addBookmarkButton.setEnabled(true);
                if (Bookmarks.isBookmarkURL(getCurrentUrl())) {
                    showSavedBookmarkButton();
                } else {
                    showAddBookmarkButton();
                }
            } else {
                addBookmarkButton.setImageResource(R.drawable.icon_browser_tablet_bookmark_disabled);
                addBookmarkButton.setEnabled(false);
            }
        } catch (IllegalStateException ie) {
            SentryLogcatAdapter.e("NSB", "IlleageStateException:", ie);
        }
    }

    private void showSavedBookmarkButton() {
        addBookmarkButton.setEnabled(true);
        addBookmarkButton.setVisibility(View.VISIBLE);
        addBookmarkButton.setImageResource(R.drawable.icon_bookmarks_saved);

    }

    private void showAddBookmarkButton() {

        addBookmarkButton.setEnabled(true);
        addBookmarkButton.setVisibility(View.VISIBLE);
        addBookmarkButton.setImageResource(R.drawable.btn_toolbar_add_bookmark_tablet);

    }

    /**
     * Must run after initTitleBarViews, since it attaches listeners to the views found there.
     * Enter is handled on key-up only, so one press opens the URL once.
     */
    @Override
    protected void registEvent() {
        super.registEvent();
        initSuggestionList();

        mEmbbedAddressEditText.addTextChangedListener(addressTextWatcher);
        mEmbbedAddressEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("NSB", "onKey");
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    EditText mBox = (EditText) v;
                    String url = mBox.getText().toString();
                    hideTitleBarAddressEdit();
                    openSearchOrUrl(url);
                    return true;
                }
                return false;
            }
        });

        mEmbbedAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("NSB", "EmbbedAddressEditText Focus Changed. HasFocus : " + hasFocus);
                // Losing focus while editing leaves edit mode and restores the address display.
                if (mIsEditAddress == true && hasFocus == false) {
                    mIsEditAddress = false;
                    hideTitleBarAddressEdit();
                }
            }
        });

        // Touching the page closes the edit bar; returning false lets the touch still reach the
        // WebView.
        webViewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mIsEditAddress) {
                    hideTitleBarAddressEdit();
                }
                return false;
            }
        });

        addressGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mEmbbedAddressEditText.getText().toString();
                hideTitleBarAddressEdit();
                openSearchOrUrl(url);
            }
        });

        mEmbbedTitleBarAddrEditClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmbbedAddressEditText.getText().clear();
            }
        });

        // Tapping the note icon or text broadcasts the saved clipboard text and hides the banner;
        // closing only hides it. Each action sends its own ping.
        saveNoteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSaveNoteAlert();
                PingImplement.getInstance().clickOnSaveNoteIcon(getActivity());
            }
        });
        saveNoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSaveNoteAlert();
                PingImplement.getInstance().clickOnSaveNoteText(getActivity());
            }
        });
        closeNoteSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteSaveAlertContainer.setVisibility(View.GONE);
                PingImplement.getInstance().clickOnCloseSaveNoteDialog(getActivity());
            }
        });

        // Tapping the address switches to edit mode with all text selected and opens the keyboard.
        titleBarAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmbbedAddressEditText.requestFocus();
                mEmbbedAddressEditText.selectAll();
                showTitleBarAddressEdit();
                Utils.openSoftInputFromWindow(mEmbbedAddressEditText);

            }
        });

        // With a rating on hand, the rating screen opens for badSiteDomain when the response
        // blocks, since the WebView then shows the warning page, or for the WebView's URL
        // otherwise. The ping is sent on every tap.
        safeWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentUrl != null) && (wrsResponse != null)) {
                    Intent ratingActivity = new Intent(getActivity(), RatingActivity.class);

                    if (wrsResponse.shouldBlock()) {
                        ratingActivity.putExtra(RatingActivity.KEY_URL, badSiteDomain);
                    } else {
                        ratingActivity.putExtra(RatingActivity.KEY_URL, webView.getUrl());
                    }
                    ratingActivity.putExtra(RatingActivity.DIALOG_URL, true);
                    getActivity().startActivityForResult(ratingActivity, 1);
                }
                PingImplement.getInstance().siteReports(getActivity());
            }
        });
    }

    /**
     * Looks up the title bar views; webViewContainer is found here too, so this must run before
     * createWebView.
     */
    private void initTitleBarViews() {

        titleBarAddress = (TextView) rootView.findViewById(R.id.title_bar_address);
        progressBar = (ProgressBar) rootView.findViewById(R.id.title_bar_load_progress);
        titleBarAddressLayout = rootView.findViewById(R.id.title_bar_address_layout);
        titleBarAddressLayoutEdit = rootView.findViewById(R.id.title_bar_address_layout_edit);
        addressGoButton = (ImageButton) rootView.findViewById(R.id.title_bar_address_go);
        safeWebButton = (ImageButton) rootView.findViewById(R.id.safeweb);
        mEmbbedAddressEditText = (EditText) rootView.findViewById(R.id.title_bar_address_edittext);
        faviconView = (ImageView) rootView.findViewById(R.id.favicon);
        webViewContainer = (FrameLayout) rootView.findViewById(R.id.custom_view_container);
        headerSeparator = rootView.findViewById(R.id.header_seperator);
        mEmbbedTitleBarAddrEditClearText = (ImageButton) rootView
                .findViewById(R.id.title_bar_address_edit_clear_text);
        noteSaveAlertContainer = (RelativeLayout) rootView.findViewById(R.id.note_save_alert_container);
        saveNoteText = (TextView) rootView.findViewById(R.id.save_note_notification_text);
        saveNoteImage = (ImageView) rootView.findViewById(R.id.save_note_notification_image);
        closeNoteSaveButton = (ImageView) rootView.findViewById(R.id.close_note_save_dialog_window);

    }

    /**
     * Provide context menu for href links.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.v("NSB", "enter onCreateContextMenu");
        // Only link hits on ordinary pages get items: warning pages, unknown hits and text fields
        // get none. Ids 3 and 2 must match the cases in onContextItemSelected.
        if (!(v instanceof WebView)) {
            return;
        }
        if (Utils.isMaliciousUrl(webView.getUrl())) {
            return;
        }
        final WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        if (result == null) {
            return;
        }

        int type = result.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE)
            return; // Short-circuit out if there isn't any info

        if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return;
        }
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            menu.add(0, 3, 0, getString(R.string.menu_new_tab));
            menu.add(0, 2, 0, getString(R.string.menu_copy_link_address));
        }
        Log.v("NSB", "leave onCreateContextMenu");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.v("NSB", "enter onContextItemSelected");

        // Both items act on the active tab's WebView as reported by BaseTabManager, not on this
        // fragment's field.
        switch (item.getItemId()) {
            case 3:
                // open link in new tab
                WebView webView = ((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment())
                        .getWebView();
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result != null) {
                    String linkUrl = result.getExtra();
                    openHrefInNewTab(linkUrl);
                }

                break;

            case 2:
                // copy link address
                webView = ((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment())
                        .getWebView();
                // copyHrefLink receives ratingHandler, whose case 8 copies the link and shows the
                // toast.
                copyHrefLink(webView, ratingHandler);
                break;
            default:
                // Let the host Activity handle it
                Log.v("NSB", "leave onContextItemSelected at default");

                return super.onContextItemSelected(item);
        }
        Log.v("NSB", "leave onContextItemSelected");

        return true;
    }

    /**
     * Prepares message 4 for ratingHandler with the link in its "url" data and a map holding the
     * active WebView, then asks that WebView for the focused link. The WebView sends the message
     * later, and case 4 opens the link.
     */
    private void openHrefInNewTab(String url) {
        final HashMap<String, WebView> javascriptResults = new HashMap<String, WebView>();
        javascriptResults.put("webview",
                ((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment()).getWebView());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        final Message msg = ratingHandler.obtainMessage(4, 0, 0, javascriptResults);
        msg.setData(bundle);
        ((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment()).getWebView()
                .requestFocusNodeHref(msg);
    }

    /**
     * Runs on a completed load: the rating shows at once if the lookup has finished, otherwise it
     * appears when it arrives. The loading indicator is cleared, the separator turns blue, and
     * usage pings are sent.
     */
    protected void onFinalPageLoadCompleted(String url) {

        if (isWRSRequestFinished()) {
            updateWrsNotification(wrsResponse);
        } else {
            showRatingNotificationWhenAvailable(true);
        }
        finishLoadingIndicator();
        headerSeparator.setBackgroundColor(getResources().getColor(R.color.ARGB_FF00AEEF));
        PingImplement.getInstance().browserUsed(getActivity());
        // ping the safesearch count according to certain url
        if (url.startsWith("https://safesearch.ask.com/")) {
            PingImplement.getInstance().pingSafeSearchCount(getActivity());
        }
    }

    /**
     * Nothing is bookmarked without a URL or for file pages; an empty page title falls back to the
     * domain name.
     */
    private void addCurrentPageBookmark() {
        String url = webView.getUrl();
        String title = webView.getTitle();

        if (TextUtils.isEmpty(url)) {
            SentryLogcatAdapter.e("NSB", "No URL loaded to be added to bookmark");
            return;
        }
        if (Utils.isFileUrl(url)) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            // add bookmark when title is empty
            title = Utils.getDomainName(url);
        }

        startAddBookmark(title, url);
    }

    public void startAddBookmark(String title, String url) {
        Intent intent = new Intent(getActivity(), AddBookmarkActivity.class);
        intent.putExtra("com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity.TITLE", title);
        intent.putExtra("com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity.URL", url);
        // The result-returning start is used only when both URL and title are empty;
        // addCurrentPageBookmark never passes an empty URL, so its calls always use startActivity.
        if (url.isEmpty() && title.isEmpty()) {
            startActivityForResult(intent, 0);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Tabs are switched by hiding and showing fragments, so hiding pauses this tab and showing
        // resumes it; nothing happens while the fragment is not added.
        Log.d("NSB", "**** onHiddenChanged for" + this + " , to  == " + hidden);
        if (!isAdded()) {
            return;
        }
        if (hidden) {
            pauseFragment();
        } else {
            resumeBrowser();
        }

        super.onHiddenChanged(hidden);
    }


    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroy() {
        Log.v("NSB", "enter onDestory");
        super.onDestroy();
        isDestroyed = true;
        // The clipboard listener is removed only when an activity is available to reach the
        // clipboard service.
        if (clipListener != null && getActivity() != null) {
            ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE))
                    .removePrimaryClipChangedListener(clipListener);
            clipListener = null;
        }
        // JavaScript bridges are removed before the WebView is destroyed. Nulling webView
        // afterwards turns already posted loads in loadUrlInWebView into no-ops.
        if (webView != null) {
            webView.removeJavascriptInterface("welcomeassistant");
            if (browserImpl != null) {
                webView.removeJavascriptInterface("idscWaxInterface");
            }

            webView.destroy();
        }
        webView = null;
        browserImpl = null;
        Log.v("NSB", "leave onDestory");
    }

    @Override
    public void onDestroyView() {
        Log.v("NSB", "**** enter onDestroyView " + tabTag);
        super.onDestroyView();
        // rootView is reused by the next onCreateView, so it is detached from its old parent now;
        // adding it to a new container would fail otherwise.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        Log.v("NSB", "leave onDestroyView" + tabTag);
    }

    /**
     * Builds everything on the first call only. It reads the embedded flag, loads the
     * BrowserExtension class named in the configuration by reflection, with any failure leaving
     * browserImpl null, wires views and listeners, creates the WebView, and picks the first page.
     * Later calls only restore saved WebView state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        Log.v("NSB", "enter onCreateView " + tabTag);

        if (rootView == null) {
            String disableBrowser = ConfigurationManager.getInstance().getConfigValue(
                    "is_embedded_app", null);
            if (disableBrowser == null) {
                sIsEmbedded = false;
            }
            sIsEmbedded = Boolean.valueOf(disableBrowser);
            if (sIsEmbedded) {
                String cls = ConfigurationManager.getInstance().getConfigValue("WAXImpl", null);
                if (cls != null) {
                    try {
                        browserImpl = (BrowserExtension) Class.forName(cls).newInstance();
                    } catch (Exception e1) {
                        browserImpl = null;
                    }
                }
            }
            tabletFrameLayout = (FrameLayout) getActivity().findViewById(R.id.tablet_framelayout);
            tabletFrameLayout.getForeground().setAlpha(0);
            rootView = inflater.inflate(R.layout.main, container, false);

            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // The full-screen container is created detached; resumeBrowser adds it to the
            // activity's shared tablet layout.
            fullscreenContainer = new FrameLayout(getActivity());
            fullscreenContainer.setVisibility(View.GONE);
            Log.v("NSB", "**** customViewContainer ==  " + fullscreenContainer);
            suggestionsList = (ListView) rootView.findViewById(R.id.tablet_combinedbar_list);
            searchSuggestionsLayout = (LinearLayout) rootView.findViewById(R.id.title_bar_search_suggestions_layout);
            mAddressEditShadowView = rootView.findViewById(R.id.address_edit_shadow);

            findDialog = (FindDialog) rootView.findViewById(R.id.phone_find_dialog);

            // The order matters: views are found before listeners are attached, the WebView is
            // created before the find bar binds to it, and the page opens last.
            initTitleBarViews();
            registEvent();
            createWebView();
            initURLField();
            initActionMenu();
            initBackAndForwardButton();
            initRefreshButton();
            initBookmarkButtons();
            findDialog.setWebView(webView);
            Log.d("NSB", "load initial web page " + getArguments().getString("url"));
            String url = getArguments().getString("url");
            String loginGuid = getArguments().getString("guid");
            // While the setting-broken flag is 0, a start URL with the configured search prefix is
            // replaced by the welcome page; the flag is then set to 1, so this happens at most
            // once.
            if (ConfigurationManager.getInstance().getSettingBroken() == 0) {
                if (url != null && url.startsWith("https://search.example")) {
                    url = "about:welcome";
                }

                ConfigurationManager.getInstance().setSettingBroken(1);
            }

            // A login GUID from the arguments is stored for BaseBrowser and passed to browserImpl
            // for auto-submit.
            if (loginGuid != null) {
                mLoginGuid = loginGuid;
                if (browserImpl != null) {
                    browserImpl.setAutoSubmitLoginGuid(loginGuid);
                }
            }

            // The first page is chosen in order: a pending window transport, then an explicit URL,
            // where welcome URLs get the generated welcome page, then the private start page or
            // the homepage.
            if (webViewTransportMessage != null) {
                attachWebViewTransport();
            } else if (url != null) {
                if (url.startsWith("about:welcome")) {
                    Log.d("NSB", "No URL specified " + url);
                    WelcomePage welcomePage = new WelcomePage();
                    welcomePage.doTransformation();
                    openPage(welcomePage.getTargetFileURL());
                } else {
                    openPage(url);
                }
            } else {
                if (isPrivate == true) {
                    openPage("about:private");
                } else {
                    openPage("about:homepage");
                }
            }
        } else {
            if (icicle != null) {
                webView.restoreState(icicle);
            }
        }

        Log.v("NSB", "leave onCreateView");
        return rootView;
    }

    private void initRefreshButton() {
        Log.v("NSB", "enter initRefreshButton");
        refreshButton = (ImageButton) rootView.findViewById(R.id.refresh);
        // Starts disabled; beginPageLoad and onPageFinished update the icon and rebind the click
        // listener.
        refreshButton.setImageResource(R.drawable.btn_browser_hdr_reload_disabled);
        bindRefreshClickListener(refreshButton);
        Log.v("NSB", "leave initRefreshButton");
    }

    private void bindRefreshClickListener(ImageButton refreshButton) {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshOrStop();
            }
        });
    }

    /**
     * The progress bar's visibility decides the action: visible means a load is running, so the
     * button stops it.
     */
    public void refreshOrStop() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            stop();
        } else {
            reloadPage();
        }
    }

    /**
     * Blocked pages are refused. Warning and error pages reopen the address shown in the bar
     * rather than reloading the local page. The welcome page re-attaches its bridge and reloads
     * its mapped file, and any other page reloads normally.
     */
    private void reloadPage() {
        if (BlockedPageList.getInstance().isPageBlocked(webView.getUrl())) {
            showBlockedPage();
            return;
        }

        if (currentUrl.equals("about:warning") || currentUrl.equals("about:error")) {
            openPage(titleBarAddress.getText().toString());
        } else {
            if ("about:welcome".equals(currentUrl)) {
                String welcomePage = WelcomeUtil.getInstance().getCurrentPage();
                webView.addJavascriptInterface(WelcomeUtil.getInstance(welcomePage),
                        "welcomeassistant");
                loadUrlInWebView(UrlMap.urlMap.get(currentUrl));
                return;
            }
            webView.reload();
        }
    }

    /**
     * Shows the blocked toast. With no page loaded it opens about:login; otherwise the address
     * field and currentUrl are set to the page's name from resolveNamedUrl.
     */
    private void showBlockedPage() {
        Toast.makeText(getActivity(), getString(R.string.page_block), Toast.LENGTH_LONG).show();
        String url = webView.getUrl();
        if (url == null) {
            openPage("about:login");
        } else {
            String urlInBar = resolveNamedUrl(url);
            currentUrl = urlInBar;
            updateUrlField(urlInBar);
        }
    }

    /**
     * Sets userStopped first so later callbacks keep the address field unchanged. The field shows
     * getUrl() past 30 percent progress, or getOriginalUrl() before that, and timers paused in
     * onPageStarted are resumed.
     */
    public void stop() {
        userStopped = true;
        if (urlReady) {
            updateUrlField(webView.getUrl());
        } else {
            updateUrlField(webView.getOriginalUrl());
        }
        webView.stopLoading();
        Log.d("NSB", "Resume javascript timer");
        webView.resumeTimers();
    }

    /**
     * Looks at the next history entry before moving. A blocked entry shows the blocked notice and
     * stays put; otherwise a rating update starts and the WebView moves forward. It returns true
     * whenever forward history exists.
     */
    private boolean goForwardInHistory() {
        Log.v("NSB", "enter goForward");

        if (!webView.canGoForward()) {
            return false;
        }

        // Check the next history entry before moving forward, so blocked
        // pages are not shown and the rating is updated.
        WebBackForwardList list = webView.copyBackForwardList();
        int index = list.getCurrentIndex();
        String url = list.getItemAtIndex(index + 1).getUrl();
        if (BlockedPageList.getInstance().isPageBlocked(url)) {
            showBlockedPage();
        } else {
            requestWRS(WRSWorkAsyncTask.RequestType.UPDATE_RATING, url);
            webView.goForward();
        }
        return true;
    }

    /**
     * Back is consumed in order by full-screen video, the find bar, the address edit bar, and then
     * WebView history. Returning true means it was handled here.
     */
    public boolean goBack(boolean callParent) {
        Log.v("NSB", "enter goBack");

        if (customView != null) {
            chromeClient.onHideCustomView();
            return true;
        }

        if (findDialog != null) {
            if (findDialog.getVisibility() == View.VISIBLE) {
                hideFindDialog();
                return true;
            }
        }

        if (titleBarAddressLayoutEdit != null) {
            if (titleBarAddressLayoutEdit.isShown()) {
                hideTitleBarAddressEdit();
                return true;
            }
        }


        if (webView == null) {
            Log.d("NSB", "webView null or no history to go back");
            return false;
        }

        if (webView.canGoBack()) {
            Log.d("NSB", "webView can go back, going back");

            WebBackForwardList list = webView.copyBackForwardList();
            int index = list.getCurrentIndex();
            // When the previous entry is a malicious-warning URL and a bad site is known, the bad
            // site is rated and loaded again instead, so the normal rating flow decides whether
            // the warning reappears.
            String url = list.getItemAtIndex(index - 1).getUrl();
            if (BlockedPageList.getInstance().isPageBlocked(url)) {
                showBlockedPage();
            } else {
                if (Utils.isMaliciousUrl(url) && badSiteDomain != null) {
                    requestWRS(WRSWorkAsyncTask.RequestType.NOTIFY_RESULT, badSiteDomain);
                    loadUrlInWebView(badSiteDomain);
                    return true;
                }
                requestWRS(WRSWorkAsyncTask.RequestType.UPDATE_RATING, url);
                webView.goBack();
            }
            return true;
        }

        // At the start of history, onExit runs only when the caller did not request parent
        // handling and the host is a BaseHostActivity; false is returned either way.
        if (!callParent && getActivity() instanceof BaseHostActivity) {
            onExit();
        }

        return false;
    }

    /**
     * Mirrors the WebView's back and forward availability; it runs after each finished page and
     * after clearHistory.
     */
    private void updateNavigationState() {
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
        } else {
            backButton.setEnabled(false);
        }
        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
        } else {
            forwardButton.setEnabled(false);
        }
    }

    /**
     * Returns the address bar's text, which may be a display name such as the tap-to-search hint
     * rather than a real URL.
     */
    public String requestURL() {
        String str = titleBarAddress.getText().toString();
        if (str == null) {
            str = resolveNamedUrl(webView.getUrl());
        }

        return str;
    }

    /**
     * Both buttons are disabled at once rather than waiting for the next finished page.
     */
    @Override
    public void clearHistory() {
        webView.clearHistory();
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);

    }

    /**
     * Updates the address display. File URLs leave the display alone but turn on JavaScript and
     * the welcome bridge, then pause 100 ms. Report, warning and error URLs also keep the display,
     * and the text watcher is detached during programmatic changes. The welcome page shows the
     * grey tap-to-search hint with an empty edit box, and private start pages clear it and disable
     * bookmarking.
     */
    private void updateUrlField(String url) {
        Log.d("NSB", "update url field " + url);
        if (url != null) {
            if (url.startsWith("file:")) {
                webView.getSettings().setLightTouchEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(WelcomeUtil.getInstance("bookmarks"),
                        "welcomeassistant");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    SentryLogcatAdapter.e("NSB", "Interrupted Exception while sleep ", e);
                }
                return;
            }
            // report, warning and error pages leave the address bar untouched
            if (!url.startsWith("http://ratings.example/report/show?url=")
                    && !url.equals("about:warning") && !url.equals("about:error")) {

                mEmbbedAddressEditText.removeTextChangedListener(addressTextWatcher);

                if (url.equals("about:welcome") || url.equals(UrlMap.WELCOME_URL)) {
                    url = getResources().getString(R.string.title_bar_address_tap_to_search);
                    titleBarAddress.setTextColor(getResources().getColor(R.color.hex_959595));
                    mEmbbedAddressEditText.setText("");
                } else {
                    if (url.equals("about:private") || url.equals(UrlMap.PRIVATE_START_TABLET_URL)) {
                        addBookmarkButton.setEnabled(false);
                        mEmbbedAddressEditText.setText("");
                    } else {
                        titleBarAddress.setTextColor(getResources().getColor(R.color.hex_464646));
                        mEmbbedAddressEditText.setText(url);
                    }

                }

                Log.d("NSB", "update url field2 " + url);
                // Every other URL appears in dark text in both fields, and updateHttpsIcon then
                // restyles its https prefix.
                titleBarAddress.setText(url);
                mEmbbedAddressEditText.addTextChangedListener(addressTextWatcher);
                updateHttpsIcon(url);
            }

            // On the warning page the blocked site's URL is shown instead of the local page's
            // address.
            if (url.equals("about:warning") && badSiteDomain != null) {
                titleBarAddress.setText(badSiteDomain);
                mEmbbedAddressEditText.setText(badSiteDomain);
            }
        }
    }

    private void updateHttpsIcon(String urlFiltered) {
        Log.v("NSB", "enter updateHTTPSIcon " + urlFiltered);

        if (urlFiltered.startsWith("https")) {
            Log.v("NSB", "show https icon" + urlFiltered);
            SpannableString ss = new SpannableString(urlFiltered);
            ss.setSpan(new TextAppearanceSpan(getActivity(),
                    R.style.BrowserHeaderAddrHTTPSURL3), 0, "https".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleBarAddress.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public String getCurrentUrl() {

        // while a page is loading, the loading url is the current one
        if (TextUtils.isEmpty(loadingUrl)) {
            return currentUrl;
        }
        return loadingUrl;
    }

    /**
     * Called when a rating lookup ends. The button is hidden and the response stored first.
     * UPDATE_RATING results, or forced displays, only refresh the button. Other results load the
     * generated warning page when the site should be blocked, and load the URL itself for
     * NOTIFY_RESULT_LOAD_URL; either way ratingUrl records which URL was rated.
     */
    @Override
    public void onRatingTaskCompleted(WRSWorkAsyncTask.RequestType reqType, String URL,
            WRSClientResponse wrsResponse) {
        if ((getActivity() != null) && (webView != null)) {
            hideRatingNotification();
            setWrsReponse(wrsResponse);
            if ((reqType == WRSWorkAsyncTask.RequestType.UPDATE_RATING) || shouldForceShowRatingNotification()) {
                updateWrsNotification(wrsResponse);
                showRatingNotificationWhenAvailable(false);
            } else {
                if (wrsResponse.shouldBlock()) {
                    Log.d("NSB", "URL is bad so call showAlert");
                    TabletMaliciousWarningPage malWarningPage = new TabletMaliciousWarningPage();
                    malWarningPage.setBadSiteDomain(URL);
                    badSiteDomain = URL;
                    malWarningPage.doTransformation();
                    loadUrlInWebView(malWarningPage.getTargetFileURL());
                }
                if (reqType == WRSWorkAsyncTask.RequestType.NOTIFY_RESULT_LOAD_URL) {
                    loadUrlInWebView(URL);
                }

                ratingUrl = URL;
            }
        }
    }

    /**
     * Pending message 7 is removed before sending, so only the latest result waits to be
     * displayed.
     */
    @Override
    public void updateWrsNotification(WRSClientResponse result) {
        Message msg = ratingHandler.obtainMessage(7);
        msg.obj = result;
        ratingHandler.removeMessages(7);
        ratingHandler.sendMessage(msg);
    }

    @Override
    public void hideRatingNotification() {
        // ratingHandler is created in onCreate; a call before that is only logged.
        if (ratingHandler != null) {
            ratingHandler.sendEmptyMessage(3);
        } else {
            SecureLogger2.log(Level.INFO, getClass().getName(), "hideRatingNotification",
                    "handler to hide rating is null", true);
        }
    }

    @Override
    public boolean isFooterShowing() {
        return true;
    }

    /**
     * While a page is loading, or once this tab already has a login GUID, the URL opens in a new
     * tab with the GUID. Otherwise this tab claims the GUID and loads the URL through
     * ratingHandler message 5.
     */
    @Override
    public void loadUrlByGuid(String url, String guid) {

        Log.d("NSB", "enter loadUrlByGuid " + guid);
        if (isLoading) {
            Commander.sendNewTabIntent(getActivity(), url, guid, BaseHostActivity.getHostClass());
        } else {
            if (mLoginGuid == null) {
                Message msg = ratingHandler.obtainMessage(5, url);
                mLoginGuid = guid;
                ratingHandler.sendMessage(msg);
            } else {
                Commander.sendNewTabIntent(getActivity(), url, guid, BaseHostActivity.getHostClass());
            }
        }
    }

    @Override
    public String getTabTitle() {
        // Requires setTabTitleView to have been called first.
        return tabTitleView.getText().toString();
    }

    /**
     * Input containing a dot is opened as a URL and anything else as a search. "cats" becomes a
     * search URL and "example.com" a page, while "what is 3.5" counts as a URL because of its dot.
     */
    private void openSearchOrUrl(String url) {
        if (url == null) {
            return;
        } else if (url.contains(".")) {
            // open url
        } else {
            // open search
            url = Utils.getSearchURL(url, "&dev=DRDTBL", "&chn=BRSRCH");
        }

        openPage(url);
    }

    /**
     * Requires a visible edit box and at least two characters. Any pending request is dropped
     * before the new one is queued with a 500 ms delay, so typing "cat", "catc", "catch" quickly
     * sends only "catch".
     */
    private void scheduleSuggestionSearch(String address) {
        if (!mEmbbedAddressEditText.isShown() || address == null || address.length() < 2) {
            searchSuggestionsLayout.setVisibility(View.GONE);
            return;
        }
        Message msg = suggestionHandler.obtainMessage(3);
        msg.obj = address;
        suggestionHandler.removeMessages(3);
        suggestionHandler.sendMessageDelayed(msg, 500L);
    }

    /**
     * Sends the saved clipboard text as a vault_message broadcast and hides the banner.
     */
    private void dismissSaveNoteAlert() {
        ConfigurationManager.sendBroadCast(getActivity(), "vault_message",
                6, clipboardText);
        noteSaveAlertContainer.setVisibility(View.GONE);
    }

    private void updateRefreshState(String url) {
        // Both the raw URL and its resolveNamedUrl form are checked, so a local file that maps to
        // an about: name also disables reload; web pages get the cancel icon only while loading.
        if (Utils.isAboutUrl(url) || Utils.isAboutUrl(resolveNamedUrl(url))) {
            disableReloadButton();
        } else {
            if (isLoading) {
                showCancelReloadButton(url);
            }

        }
    }

    private void disableReloadButton() {
        refreshButton.setImageResource(R.drawable.btn_browser_hdr_reload_disabled);
    }

    /**
     * Repeats the about: check so callers other than updateRefreshState cannot show a cancel icon
     * on about: pages.
     */
    private void showCancelReloadButton(String url) {
        if (Utils.isAboutUrl(url) || Utils.isAboutUrl(resolveNamedUrl(url))) {
            return;
        }
        refreshButton.setImageResource(R.drawable.btn_browser_hdr_cancel_reload_sel);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(true);
    }

    /**
     * Values below 10 are added to the current progress instead of replacing it, so a bar at 40
     * given 5 moves to 45; 10 or more sets it directly, which is why beginPageLoad's 10 restarts
     * the bar. The bar is made visible if it was hidden.
     */
    private void updateLoadProgress(int progress) {
        if (progress < 10) {
            progress += progressBar.getProgress();
        }
        progressBar.setProgress(progress);

        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the WebView's URL, or getCurrentUrl when that is null. On the warning or error pages
     * it returns the address bar's text, so callers see the site rather than the local page; it
     * returns null without a WebView.
     */
    public String getUrlFromWebView() {
        if (webView != null) {
            String url = webView.getUrl();
            if (url == null) {
                url = getCurrentUrl();
            }
            if (UrlMap.WANRING_PAGE_URL.equals(url) || UrlMap.WANRING_PAGE_URL_POUND.equals(url)
                    || UrlMap.ERROR_PAGE_URL.equals(url)) {
                url = titleBarAddress.getText().toString();
            }
            return url;
        }
        return null;
    }

    /**
     * Creates the custom menu on first use, refreshes the action button's look from the menu's
     * current state, and then shows the menu at the given view.
     */
    public void setCustomMenu(View v, int menuId) {

        if (mCustomMenu == null) {
            mCustomMenu = new CustomMenuHelperTablet((BaseHostActivity) getActivity(), getActivity().getLayoutInflater());
        }

        updateActionMenuState();
        mCustomMenu.showCustomMenu(v, menuId, false);

    }

    /**
     * Returns the UrlMap.nameMap entry for the URL, or the URL unchanged when it has none; null
     * input comes back as null when the map has no entry for it.
     */
    private String resolveNamedUrl(String url) {

        String realUrl = UrlMap.nameMap.get(url);
        if (realUrl != null) {
            return realUrl;
        }
        return url;
    }

    /**
     * Maps about: names through UrlMap.urlMap. The blank and private start pages are generated by
     * doTransformation and replaced by their file URLs, and unmapped URLs are returned unchanged.
     */
    private String resolveUrlMapping(String url) {
        String realUrl = UrlMap.urlMap.get(url);
        if (realUrl != null) {
            if (UrlMap.BLANK_PAGE_TABLET_URL.equals(realUrl)) {
                TabletBlankPage tempBlankPage = new TabletBlankPage();
                tempBlankPage.doTransformation();
                realUrl = tempBlankPage.getTargetFileURL();
            }

            if (UrlMap.PRIVATE_START_TABLET_URL.equals(realUrl)) {
                TabletPrivateBrowsingPage privateBrowsingPage = new TabletPrivateBrowsingPage();
                privateBrowsingPage.doTransformation();
                realUrl = privateBrowsingPage.getTargetFileURL();
            }

            return realUrl;
        }
        return url;
    }

    @Override
    public void togglePrivateBrowsing() {
        // Starting private browsing skips the confirmation dialog when the user chose to remember
        // it; stopping sends the end intent and clears the WebView app cache.
        if (!isPrivate) {
            // Starts private browsing

            if (ConfigurationManager.getInstance().getSkipPrivateBrowsingMessage()) {
                Commander.sendStartPrivateBrowsingIntent(getActivity(), BaseHostActivity.getHostClass());
            } else {
                // Asks for confirmation first
                PrivateBrowsingConfirmDialog.showConfirmDialog(getFragmentManager());
            }
        } else {
            // Stops private browsing
            Commander.sendEndPrivateBrowsingIntent(getActivity(), BaseHostActivity.getHostClass());
            Utils.clearWebViewAppCache(getActivity());
        }
    }

    /**
     * Reads the menu's state before setCustomMenu calls showCustomMenu: a menu not yet showing
     * draws the button selected and pressed, and a showing menu draws it normal. Nothing happens
     * before the fragment is added.
     */
    public void updateActionMenuState() {
        if (isAdded() && actionMenuButton != null) {
            if (mCustomMenu == null && getActivity() != null) {
                mCustomMenu = new CustomMenuHelperTablet((BaseHostActivity) getActivity(),
                        getActivity().getLayoutInflater());
            }
            BaseMenu customMenu = mCustomMenu;
            if (customMenu == null) {
                return;
            }
            isMenuShowing = customMenu.isMenuShowing();

            if (!isMenuShowing) {
                actionMenuButton.setSelected(true);
                actionMenuButton.setPressed(true);
                actionMenuButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_browser_hdr_menu_selected));
            } else {
                actionMenuButton.setSelected(false);
                actionMenuButton.setPressed(false);
                actionMenuButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_browser_hdr_menu_sel));
            }
        }
    }

    public void showFindDialog() {
        if (findDialog != null) {
            findDialog.setVisibility(View.VISIBLE);
            // The find bar is made visible and findAll is called with an empty string.
            findDialog.findAll("");
        }
    }

    /**
     * Leaves edit mode: the address field is reset from the WebView's URL, which discards unsent
     * typing, then the edit layout, the suggestions and the keyboard are hidden before the base
     * class runs.
     */
    @Override
    protected void hideTitleBarAddressEdit() {
        mIsEditAddress = false;
        updateUrlField(webView.getUrl());

        titleBarAddressLayout.setVisibility(View.VISIBLE);
        titleBarAddressLayoutEdit.setVisibility(View.GONE);
        searchSuggestionsLayout.setVisibility(View.GONE);
        Utils.closeSoftInputFromWindow(getActivity());

        super.hideTitleBarAddressEdit();
    }

    @Override
    protected void showTitleBarAddressEdit() {

        mIsEditAddress = true;
        titleBarAddressLayout.setVisibility(View.GONE);
        titleBarAddressLayoutEdit.setVisibility(View.VISIBLE);
        addressGoButton.setVisibility(View.VISIBLE);
        // The current URL's https prefix is restyled before the base class finishes showing the
        // edit bar.
        updateHttpsIcon(currentUrl);
        super.showTitleBarAddressEdit();
    }

    @Override
    public void setWrsReponse(WRSClientResponse wrsResp) {
        wrsResponse = wrsResp;

    }

    /**
     * Unlike stop(), this only stops the WebView; userStopped, the address field and JavaScript
     * timers are left as they are.
     */
    @Override
    public void stopLoadURL() {
        webView.stopLoading();

    }

    public void setTabTitleView(TextView titleView) {
        this.tabTitleView = titleView;
    }
}
