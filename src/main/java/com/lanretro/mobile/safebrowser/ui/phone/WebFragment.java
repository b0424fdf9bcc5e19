/*
 * Runs one browser tab on a phone: it owns a WebView plus its floating title bar, address editor,
 * suggestion list, status bar, footer logo and rating icon. Navigation enters through openUrl,
 * either directly, through urlHandler, or from shouldOverrideUrlLoading. openUrl turns about:
 * names into page files, checks the block list, may request a site rating, and then posts the load
 * to the WebView. The WebViewClient and WebChromeClient callbacks drive the loading UI, history,
 * ratings and full-screen video, and they share url, loadedUrl, lastRatedUrl and blockedUrl with
 * the rest of the class. onCreateView must find the views, register listeners and install the
 * clients, in that order, before the first URL is opened.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.history.History;
import com.lanretro.mobile.safebrowser.history.Record;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.safebrowser.ui.AuthenticationDialog;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseBrowserSearchSuggestions;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.BrowserExtension;
import com.lanretro.mobile.safebrowser.ui.CombinedBarAdapter;
import com.lanretro.mobile.safebrowser.ui.CombinedBarSuggestion;
import com.lanretro.mobile.safebrowser.ui.Commander;
import com.lanretro.mobile.safebrowser.ui.CopyAndPasteToolbar;
import com.lanretro.mobile.safebrowser.ui.SSLErrorDialog;
import com.lanretro.mobile.safebrowser.util.BlockedPageList;
import com.lanretro.mobile.idsafe.util.ClipboardWrapper;
import com.lanretro.mobile.safebrowser.util.DropDownAnimation;
import com.lanretro.mobile.safebrowser.util.pages.MaliciousWarningPage;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;
import com.lanretro.mobile.wrsc.WRSClientResponse;
import com.lanretro.mobile.wrsc.WRSWorkAsyncTask;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Each instance is one tab. onHiddenChanged, onPause and onResume pause and resume its WebView and
 * move the video holder, and onDestroy releases the WebView and its JavaScript bridges.
 */
public class WebFragment extends BaseBrowser {
    /**
     * Only onCreate reads this. On a start where ConfigurationManager reports setting 0, a start
     * URL beginning with this prefix is replaced by about:welcome.
     */
    public static final String SAFE_SEARCH_URL = "https://search.safeweb.example";

    /**
     * Address of the current navigation as shown to the user. onPageStarted stores it after
     * resolveNameFromMap, so a mapped local file keeps its about: name. onCreate turns a missing
     * argument into "" rather than null.
     */
    private String url;

    /**
     * Mapped URL of the last page that finished loading. updateFooterLogo reads it during the next
     * page start, so it still describes the page being left.
     */
    private String loadedUrl;
    /**
     * Set by urlHandler when a URL arrives before the WebView exists. onViewCreated posts it again
     * once the view has been built.
     */
    private String pendingUrl;
    /**
     * Transport message taken from the arguments. When present, setupWebView gives it the new
     * WebView instead of opening url.
     */
    private Message pendingTransportMessage;
    private boolean isPrivate;
    /**
     * One-shot flag from the arguments. The first onPageStarted clears it and calls
     * forceHideFloatTitleBar.
     */
    private boolean hideTitleBar;
    /**
     * Callback that onShowCustomView receives with the video view. onHideCustomView calls it once
     * and then drops it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null only while a full-screen video is shown. doBack checks it before anything else, so
     * Back first leaves full screen.
     */
    private View customView;
    private String pageTitle;
    private FrameLayout fragmentContainer;
    /**
     * Black frame that holds the full-screen video. resumeFragmentState attaches it to
     * fragmentContainer and pauseFragment detaches it.
     */
    private FrameLayout customViewHolder;

    private View mainContent;
    private View statusBar;
    private View floatingTitleBar;
    
    private TextView saveNoteText;
    private ImageView saveNoteImage;
    private ImageView closeSaveNoteButton;
    private ImageView ratingIcon;
    
    private View titleBarDivider;
    private ProgressBar titleBarProgress;
    private View titleBarTabCountLayout;
    private TextView titleBarTabCountText;
    private ImageButton titleBarBackButton;
    
    private ImageButton imgButtonRefresh;
    private TextView titleNameText;
    private View addressLayout;
    private View addressEditLayout;
    private ImageButton addressClearButton;
    private ImageButton addressCancelButton;
    private ImageButton addressGoButton;
    private ImageButton privateModeIndicator;
    private EditText addressEdit;
    private TextView addressText;
    private ImageView forwardIcon;
    private ImageView backIcon;
    private ImageView footerLogo;

    private View suggestionsLayout;
    private ListView suggestionsList;
    private RelativeLayout noteAlertContainer;
    /**
     * Last non-empty clipboard text seen while the app state is BROWSER. saveClipboardToNote sends
     * it away when the user taps the note alert.
     */
    private String clipboardText;
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener;
    
    private PhoneWebView webView;
    private FindDialog findDialog;
    private View videoLoadingView;
    /**
     * Square screenshot taken by messageHandler what 2 just before the tab manager opens.
     * clearThumbnail recycles it.
     */
    private Bitmap thumbnail;
    private View rootView;

    private Animation fadeAnimation;
    /**
     * True from startLoadingUi until onPageFinished. It gates progress updates and the stop
     * button, and it makes loadUrlByGuid open a new tab instead of interrupting a web page.
     */
    private boolean loading;
    /**
     * Cleared at the end of onCreateView and set in onDestroyView.
     */
    private boolean viewDestroyed = false;
    /**
     * Set by stop() and cleared at every page start. While it is set, neither progress nor finish
     * callbacks overwrite the address text.
     */
    private boolean loadStopped = false;
    /**
     * Becomes true once progress passes 30. stop() then shows webView.getUrl(); before that point
     * it falls back to getOriginalUrl().
     */
    private boolean progressReached = false;
    /**
     * History entry being filled. The title and icon callbacks create it lazily, and
     * onPageFinished creates a fresh one, passes it to recordHistory and clears it.
     */
    private Record currentRecord = null;
    /**
     * onAttach replaces this default with 30 dp converted by Utils.dip2px.
     */
    private int titleBarHeight = 20;
    /**
     * Written by the global layout listener in registEvent and read through
     * isOnScreenKeyboardVisible.
     */
    private boolean keyboardVisible = false;
    private BaseBrowserSearchSuggestions suggestionsHelper = null;
    /**
     * Rated URL that caused the malicious warning page to load. getCurrentUrl, doBack and
     * updateTitleBarAddress use it in place of the warning page's own address.
     */
    private String blockedUrl;
    /**
     * Latest rating from setWrsReponse. onFinalPageLoadCompleted shows it when the rating request
     * has already finished.
     */
    private WRSClientResponse wrsResponse;
    /**
     * URL whose rating was already handled, or which the user chose to continue to from the
     * warning page. onPageStarted skips a new rating request for it, so a continued page is not
     * blocked again.
     */
    private String lastRatedUrl;

    /**
     * Links the address editor to the clear button and the suggestion list. updateTitleBarAddress
     * detaches it while setting text from code, so page loads do not trigger suggestion requests.
     */
    private TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.v("NSB", "registEvent afterTextChanged()");
            // Any text shows the clear button and schedules suggestions. An empty field hides both
            // the button and the suggestion list.
            if (!TextUtils.isEmpty(s.toString())) {
                addressClearButton.setVisibility(View.VISIBLE);
                updateSuggestions(s.toString());
            } else {
                addressClearButton.setVisibility(View.GONE);
                suggestionsLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handler for suggestions on the main thread. Messages with what 3 carry a typed query,
     * already debounced by updateSuggestions; messages with what 2 carry a CombinedBarAdapter to
     * display.
     */
    private Handler suggestionHandler = new Handler() {
        // Query of the latest request. applyAdapter compares it with the editor text, so results
        // for older text do not appear over newer input.
        String lastQuery = "";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
                lastQuery = (String) msg.obj;
                // The helper is created on the first query and reused. This handler is passed to
                // it along with the activity and the query.
                if (suggestionsHelper == null) {
                    suggestionsHelper = new BaseBrowserSearchSuggestions();
                }
                suggestionsHelper.sendSearchRequest(getActivity(), suggestionHandler,
                        lastQuery);
                break;
            case 2:
                CombinedBarAdapter adapter = (CombinedBarAdapter) msg.obj;
                applyAdapter(adapter);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

        // The adapter is always installed. The suggestion layout is made visible only while the
        // editor is shown, its text still equals lastQuery and the list has at least one row.
        private void applyAdapter(CombinedBarAdapter adapter) {
            suggestionsList.setAdapter(adapter);
            if (addressEdit.isShown()
                    && (TextUtils.equals(lastQuery, addressEdit.getText()
                            .toString()) || TextUtils.equals(lastQuery,
                            addressEdit.getText().toString()))) {
                if (suggestionsList.getCount() > 0) {
                    suggestionsLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Handler for page events on the main thread. requestHrefFocus, copyHrefLink, openTabManager,
     * hideRatingNotification and updateWrsNotification post to it with the what codes handled
     * below.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: // href url returned for a focused node
                Bundle data = msg.getData();
                // requestFocusNodeHref fills the message data with the focused node's link under
                // "url". A null or empty link ends handling here.
                String url = (String) data.get("url");
                if (url == null || url.equals("")) {
                    return;
                }

                // Store links go to an external activity, and a missing handler for them is only
                // logged.
                if (Utils.isMarketURL(url)) {
                    // open the playstore, instead of a new tab
                    Log.d("NSB", "Opening Playstore ...");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                    } catch (ActivityNotFoundException exception) {
                        SentryLogcatAdapter.e("NSB", "Can't open Playstore", exception);
                    }
                } else if (sIsEmbedded
                        && ((BaseHostActivity) getActivity())
                                .getIDSafeHandler() != null) {
                    Message nsbMessage = ((BaseHostActivity) getActivity())
                            .getIDSafeHandler().obtainMessage(2);
                    Intent intent = new Intent();
                    intent.putExtra("cmd_id", 1);
                    intent.putExtra("key_url", url);
                    nsbMessage.obj = intent;
                    ((BaseHostActivity) getActivity()).getIDSafeHandler()
                            .sendMessage(nsbMessage);
                } else {
                    Commander.sendNewTabIntent(getActivity(), url,
                            BaseHostActivity.getHostClass());
                }
                break;
            case 2: // capture thumbnail
                // A hidden tab keeps its previous thumbnail; the screenshot is only taken of a
                // visible WebView, with size 150 passed to Utils.createSquareScreenShot.
                if (isHidden()) {
                    return;
                } else {
                    thumbnail = Utils.createSquareScreenShot(webView, 150);
                }
                break;
            case 3: // clear rating icon
                if(ratingIcon != null) {
                    ratingIcon.setVisibility(View.GONE);
                }
                break;
            case 7: // rating available for the loaded url
                // The icon is updated only while the device is online. updateWrsNotification
                // removes queued what 7 messages first, so only the newest rating reaches this
                // point.
                if (Utils.isOnline(getActivity())) {
                    WRSClientResponse wrsResp = (WRSClientResponse) msg.obj;
                    displayWrsRating(wrsResp);
                }
                break;
            case 8:
                // Copy href link to clipboard
                String urlhref = (String) msg.getData().get("url");
                if (urlhref != null) {
                    if (urlhref.equals("")) {
                        return;
                    }

                    ClipboardWrapper.setText(getActivity(), urlhref);
                    Toast.makeText(
                            getActivity(),
                            getResources()
                                    .getString(
                                            R.string.menu_copy_link_address_notification),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        }

    };

    /*
     * Loads urls posted to it; while the webview does not exist yet the url
     * is kept until the view is created.
     */
    private Handler urlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every caller posts with what 0: openUrlByHandler, loadUrl, loadUrlByGuid and
            // onViewCreated. The handler keeps only the latest URL that arrives while the WebView
            // is missing.
            if (webView == null) {
                pendingUrl = (String) msg.obj;
                return;
            } else {
                pendingUrl = null;
            }
            String url = (String) msg.obj;
            openUrl(url);
        }
    };

    /**
     * Follows each navigation with webViewPreviousState: onPageStarted sets PAGE_STARTED, an
     * overridden navigation sets PAGE_REDIRECTED, and onPageFinished sets PAGE_INITED. A finish
     * counts as a completed page only when it directly follows a start. For example, start A, then
     * an override to B, then finish A skips completion, hook injection and history for A.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        private final int PAGE_STARTED = 1, PAGE_REDIRECTED = 2, PAGE_INITED = 3;
        private int webViewPreviousState;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }
         
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view,
                RenderProcessGoneDetail detail) {
            // Returning true reports the renderer crash as handled, so the app process is not
            // ended with it.
            super.onRenderProcessGone(view, detail);
            SentryLogcatAdapter.e("NSB", "onRenderProcessGone()");
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Callbacks that arrive after the fragment has detached are ignored, because later
            // steps need the activity and its resources.
            if (getActivity() == null) {
                return;
            }

            // A new load clears the stop and progress markers that stop() and onProgressChanged
            // use.
            loadStopped = false;
            progressReached = false;

            // For example, a local page file listed in UrlMap.nameMap is stored under its about:
            // name, so the about: checks below and in the title bar treat it as an internal page.
            WebFragment.this.url = resolveNameFromMap(url);
            detachWelcomeInterface(url);
            // Login and identity availability belong to the previous page, so they are reset
            // before the new one loads.
            bLoginsAvailable = false;
            bIdentitiesAvailable = false;
            if (sIsEmbedded) {
                ((BaseHostActivity) getActivity()).showMagicButton(View.VISIBLE);
            }
            Log.d("NSB", "enter onPageStarted " + WebFragment.this.url);

            // startLoadingUi marks the tab as loading, shows the title bar, switches to the stop
            // button and sets the progress bar to 10.
            startLoadingUi(WebFragment.this.url);
            if (!Utils.isAboutUrl(WebFragment.this.url)) {
                adjustTitleBarPadding();
            } else {
                adjustForPortrait();
            }

            statusBar.setVisibility(View.VISIBLE);
            updateFooterLogo(url);

            // Set the correct wide view port setting in case the user has
            // changed it in the settings.
            if (WebFragment.this.url.startsWith("about:"))
                webView.getSettings().setUseWideViewPort(false);
            else
                webView.getSettings().setUseWideViewPort(true);
            
            // A page on the block list is stopped before it renders. onPageBlocked shows a toast
            // and restores the address of the page the WebView still holds.
            if (BlockedPageList.getInstance().isPageBlocked(WebFragment.this.url)) {
                // display blocked page
                Log.d("NSB", "blocked url : " + WebFragment.this.url);
                onPageBlocked();
                webView.stopLoading();
                return;
            }
            // Every real web address is broadcast. Local about: and file: pages are left out,
            // except for the two local pages named here.
            if (!WebFragment.this.url.startsWith("about:")
                    && !WebFragment.this.url.startsWith("file:")
                    || WebFragment.this.url.equals("file:///data/data/com.lanretro.familysafety/files/blank.html?go=home")
                    || WebFragment.this.url.startsWith("file:///data/data/com.lanretro.familysafety/files/blank.html?go=warn")) {
                Utils.sendOpenUrlBroadcast(getActivity(), url);
            }
            // pauseTimers applies to the whole process, so JavaScript timers in every WebView stay
            // paused until onProgressChanged passes 30, onPageFinished runs or stop() resumes
            // them.
            if (!url.startsWith("about:") && !url.startsWith("file:")) {
                Log.d("NSB", "Pause javascript timer");
                view.pauseTimers();
            }

            if (!isHidden()) {
                Log.v("WebFragment", "onPageStart show FloatTitleBar " + floatingTitleBar.toString());
            }
            clearTitleDrawables();

            if (hideTitleBar) {
                hideTitleBar = false;
                forceHideFloatTitleBar();
            }

            mCopyPasteBar.cancelPostShow();
            // A rating is requested only for web addresses that differ from lastRatedUrl, fail
            // BrowserQuery.check and have rating lookup enabled. A page the user continued to is
            // therefore not rated again.
            if (!url.equals(lastRatedUrl) && !url.startsWith("about:")
                    && !url.startsWith("file:")
                    && !BrowserQuery.getInstance().check(url)
                    && ConfigurationManager.getInstance().getRatingLookup()) {
                Log.i("NSB", "not in whitelist");
                requestWRS(WRSWorkAsyncTask.RequestType.NOTIFY_RESULT, url);
            }
            webViewPreviousState = PAGE_STARTED;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Loading ends here even when the page was redirected away, which lets refreshOrStop
            // and loadUrlByGuid see an idle tab.
            loading = false;
            // javascript timers are paused in onPageStarted
            view.resumeTimers();
            // The browser extension hook is injected only into web pages whose finish directly
            // follows their start.
            if (browserImpl != null && webViewPreviousState == PAGE_STARTED
                    && !url.startsWith("about:") && !url.startsWith("file:")) {
                browserImpl.injectBrowserHook();
            }

            if(webViewPreviousState == PAGE_STARTED){
                onFinalPageLoadCompleted(url);
                // In private mode nothing is written to history. The record is cleared again so
                // chrome callbacks start a new one.
                if (!isPrivate) {
                    // Create a new Record
                    currentRecord = new Record();
                    recordHistory(view, url);

                    currentRecord = null;
                }
            }

            webViewPreviousState = PAGE_INITED;
            Log.d("NSB","onPageFinished 1 "+ url);
            Log.d("NSB","onPageFinished 2 "+ loadedUrl);
            // Updated only after this point, so updateFooterLogo during the next onPageStarted
            // still sees the page that is being left.
            loadedUrl = resolveNameFromMap(url);
            Log.d("NSB","mLoadedUrl = " + loadedUrl);
            updateUI();

            // Unless the user pressed stop, the address shows the WebView's current URL, or
            // about:blank when it has none.
            if (!loadStopped) {
            	String currentUrl = view.getUrl();
                if (currentUrl == null) {
                	currentUrl = "about:blank";
                }
                
                updateTitleBarAddress(null, currentUrl);
            }
            // If the CookieSyncManager singleton was never created, sync throws
            // IllegalStateException. It is then created from the activity and synced again, and
            // both steps are skipped when the fragment is detached.
            try {
                CookieSyncManager.getInstance().sync();
            } catch (IllegalStateException e) {
                if (getActivity() != null) {
                    CookieSyncManager.createInstance(getActivity());
                    CookieSyncManager.getInstance().sync();
                }

            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg,
                Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
            
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        // Hands the URL to another app, but only when Utils.isCallable finds an activity for it.
        // Otherwise the link does nothing.
        private void openInThirdPartyBrowser(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (Utils.isCallable(intent, getActivity())) {
                startActivity(intent);
            }
        }

        // Returns true for nearly every navigation and issues it again through
        // openPageRequestedUrl, so loads started by a page pass the same block-list and rating
        // checks as typed ones. It returns false, letting the WebView load the URL itself, when
        // offline after a toast, for the file chooser asset address and for about:blank.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("NSB", "should override URL = '" + url + "' " + loadedUrl);
            // Returning true while detached cancels the navigation, because nothing below can run
            // without the activity.
            if (getActivity() == null) {
                return true;
            }
            // When not network, just return.
            if (!Utils.isOnline(getActivity())) {

                Toast.makeText(getActivity(),
                        getText(R.string.no_internet), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
            
            // When open file chooser, do not let webview to load it.
            if (url.equals("file:///android_asset/webkit/")) {
                return false;
            }

            if ("about:blank".equals(url)) {
                return false;
            }

            // Sending the user to the welcome page when leaving the
            // malicious warning page.
            if (MaliciousWarningPage.isExitUrl(url)) {
                // Leaving the warning page leads to the welcome page rather than to the address
                // that was blocked.
                openUrl("about:welcome");
                return true;
            }

            if (url.startsWith("mailto:")) {
                if (MailTo.isMailTo(url)) {
                    final MailTo mailTo = MailTo.parse(url);
                    final String to = mailTo.getTo();
                    final String subj = mailTo.getSubject();
                    final String body = mailTo.getBody();
                    final String cc = mailTo.getCc();
                    final Intent intent = new Intent(
                            android.content.Intent.ACTION_SEND);

                    intent.setType("plain/text");
                    if (to != null) {
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[] { to });
                    }
                    if (body != null)
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    if (subj != null)
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                subj);
                    if (cc != null) {
                        intent.putExtra(android.content.Intent.EXTRA_CC, cc);
                    }
                    startActivity(intent);
                }
                return true;
            } else if (url.startsWith("tel:")) {
                openInThirdPartyBrowser(url);
                return true;
            } else if (url.startsWith("geo:")) {
                openInThirdPartyBrowser(url);
                return true;
            }

            // Malicious Block Feature: handle continue anyway before
            // malicious report
            String checkUrl = MaliciousWarningPage.isCheckDetail(url);
            // isCheckDetail gives a target for the warning page's detail link. That target is
            // opened as an ordinary navigation.
            if (checkUrl != null) {
                openUrl(checkUrl);
                return true;
            }

            final String continueAnywayUrl = MaliciousWarningPage
                    .isContinue(url);
            // The continue action is reported even when it is refused. The URL is loaded only when
            // the current page address ends with one of the warning page endings, and true is
            // returned either way.
            if (continueAnywayUrl != null && webView.getUrl() != null) {
                PingImplement.getInstance()
                        .pingBlockedWebContinue(getActivity());
                Log.d("NSB", "continue anyway: " + continueAnywayUrl + " " + 
                		webView.getUrl());
                // Only allow continue anyway from the warning page
                if (webView.getUrl().endsWith(UrlMap.WANRING_PAGE_URL_END)
                		|| webView.getUrl().endsWith(UrlMap.WANRING_PAGE_URL_POUND_END)) {
                    // Marking the URL as rated makes onPageStarted skip its rating request, so the
                    // user is not sent straight back to the warning page.
                    lastRatedUrl = continueAnywayUrl;
                    detachWelcomeInterface(continueAnywayUrl);
                    view.loadUrl(continueAnywayUrl);
                }
                return true;
            }

            // From the warning page only allow redirection to the same domain
            if (UrlMap.WANRING_PAGE_URL.equals(webView.getUrl())
                    || UrlMap.WANRING_PAGE_URL_POUND.equals(webView.getUrl())) {
                if (!TextUtils.isEmpty(url)
                        && !TextUtils.isEmpty(WebFragment.this.url)
                        && !url.startsWith("nsb:")) {
                    String newUrl = Utils.getDomainName(url);
                    String oldUrl = Utils.getDomainName(WebFragment.this.url);
                    if (newUrl.contentEquals(oldUrl)) {
                        detachWelcomeInterface(url);
                        view.loadUrl(url);
                    }
                    return true;
                }
            }
            // Open the market app, instead of a new tab
            if (Utils.isMarketURL(url)) {
                Log.d("NSB", "Opening Playstore ...");
                // Check whether play store app is available.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                boolean exist = Utils.isCallable(intent, getActivity());
                if (exist && isFragmentShowing()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                    } catch (SecurityException e) {
                        SentryLogcatAdapter.e("NSB", "Error : " + e.getMessage());
                    }
                }
                return true;
            }
            
            // Any scheme other than http, https or file is parsed as an intent: URI. A failed
            // parse is logged and the URL falls through to openPageRequestedUrl.
            if (!url.startsWith("http://") && !url.startsWith("https://")
                    && !url.startsWith("file://")) {
                // Support external intents, e.g. intent: uris.
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        view.stopLoading();

                        // only let the page reach browsable activities
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Removing the component and the selector leaves resolution to intent
                        // filters alone, so the page cannot name a specific component.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        PackageManager packageManager = context.getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        // When nothing resolves or the tab is not showing, the
                        // browser_fallback_url extra is opened instead. A missing fallback reaches
                        // openUrl as null and does nothing.
                        if (info != null && isFragmentShowing()) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent
                                    .getStringExtra("browser_fallback_url");
                            openPageRequestedUrl(fallbackUrl);
                        }
                        return true;
                    }
                } catch (URISyntaxException e) {
                    SentryLogcatAdapter.e("NSB", "Can't resolve " + url, e);
                }
            }
            // Marks the overridden navigation, so the finish callback of the page being left does
            // not count as a completed load.
            webViewPreviousState = PAGE_REDIRECTED;
            openPageRequestedUrl(url);
            return true;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                HttpAuthHandler handler, String host, String realm) {
            // Check to ensure that we don't try and create an HTTP auth dialog
            // for a fragment that is no longer attached to the main activity
            if (isFragmentShowing()) {
                AuthenticationDialog authdialog = new AuthenticationDialog(
                        getActivity(), view, handler, host, realm);

                authdialog.show();
            }
        }

        @Override
        public void onReceivedSslError(final WebView view,
                final SslErrorHandler handler, final SslError error) {
            // The SSL dialog is shown only while this tab is displayed, and it receives the
            // handler together with the error.
            if (isFragmentShowing()) {
                SSLErrorDialog.show(getActivity(), handler, error);
            }
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Log.d("NSB", "onReceiveError");

            // Going offline adds a no-internet toast on top of any error page.
            if (!Utils.isOnline(getActivity())) {
                Toast.makeText(getActivity(),
                                getText(R.string.no_internet),
                                Toast.LENGTH_LONG).show();
            }
            // display the error page for the current url
            if (TextUtils.isEmpty(failingUrl)
                    || failingUrl.equalsIgnoreCase(url)) {

                PhoneErrorPage errPage = new PhoneErrorPage();
                
                errPage.setErrorInfo(failingUrl);
                // The error page receives a search URL built with null terms, so it can offer a
                // search from the failed page.
                errPage.setSearchUrl(Utils.getSearchURL(null, "&dev=DRDPH", "&chn=BRSKWD"));
                
                errPage.doTransformation();

                loadUrlInWebView(errPage.getTargetFileURL());
            }

        }
    };

    /**
     * Reports progress, title and icon to the title bar and history record, handles full-screen
     * video, and keeps JavaScript dialogs away from tabs that are not showing.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        /* update webview progress bar */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateLoadProgress(newProgress);
            super.onProgressChanged(view, newProgress);
            // For example, with callbacks at 10, 25 and 45, the first two only move the bar. At 45
            // the address text is refreshed and the timers paused in onPageStarted are resumed.
            if (!loadStopped && newProgress > 30) {
                progressReached = true;
                updateTitleBarAddress(null, view.getUrl());
                Log.d("NSB", "Resume javascript timer");
                view.resumeTimers();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The record is created lazily because the title can arrive before onPageFinished
            // creates its own record.
            if (currentRecord == null) {
                currentRecord = new Record();
            }
            currentRecord.setTitle(title);
            setTitleText(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            updateTitleBarAddress(icon, null);
            if (currentRecord == null) {
                currentRecord = new Record();
            }
            currentRecord.setmFavicon(icon);
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
        
        /* handle custom view creating videos */
        @Override
        public void onShowCustomView(View view,
                CustomViewCallback callback) {
            // The video fills the black holder while the WebView turns invisible, the status bar
            // hides and the window switches to full screen. onHideCustomView undoes each of these
            // steps, and bIsVideoFullScreen reports the state to BaseBrowser.
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            customView = view;
            customViewCallback = callback;
            customViewHolder.addView(view);
            customViewHolder.setBackgroundResource(R.color.black);

            webView.hideFloatTitleBar();
            webView.setVisibility(View.INVISIBLE);
            statusBar.setVisibility(View.GONE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (sIsEmbedded) {
                ((BaseHostActivity) getActivity()).showMagicButton(View.GONE);
            }
            customViewHolder.setVisibility(View.VISIBLE);
            bIsVideoFullScreen = true;
        }

        /* empties the view placeholder for videos */
        @Override
        public void onHideCustomView() {
            // Returns early when no video is shown, which lets pauseFragment call this on every
            // pause without side effects.
            if (customView == null)
                return;
            customView.setVisibility(View.GONE);
            customViewHolder.removeView(customView);
            customView = null;
            customViewHolder.setVisibility(View.GONE);
            if (sIsEmbedded) {
                ((BaseHostActivity) getActivity()).showMagicButton(View.VISIBLE);
            }
            // The callback is told once that the view was hidden, then cleared so a second hide
            // cannot repeat it.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            // The window flags are swapped back, so the window is no longer in full screen.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            webView.showFloatTitleBar(0.0f, true);
            webView.setVisibility(View.VISIBLE);
            statusBar.setVisibility(View.VISIBLE);
            bIsVideoFullScreen = false;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The progress view is inflated on the first call and then reused for every later
            // video.
            if (videoLoadingView == null) {
                // Create a new progress bar
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                videoLoadingView = inflater.inflate(
                        R.layout.phone_video_loading_progress, null);
            }
            return videoLoadingView;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // New windows are handed to BaseBrowser.onCreateNewWindow, whose result is returned to
            // the WebView.
            return onCreateNewWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            // Returning true while the tab is not showing tells the WebView the alert is handled,
            // so no dialog appears over another screen. onJsConfirm below follows the same rule.
            if (!isFragmentShowing()) {
                return true;
            }
            
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message,
                JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            if (!isFragmentShowing()) {
                return true;
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            super.getVisitedHistory(callback);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            // BaseBrowser.checkAndShowLocationPrompt receives the origin and callback before the
            // default handling runs.
            checkAndShowLocationPrompt(origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

    };

    /**
     * Shared by onPageStarted, openWebPage, doBack and doForward. The WebView's current address is
     * kept in the title bar, and about:blank is opened only when the WebView has no address yet.
     */
    private void onPageBlocked() {
        Toast.makeText(getActivity(), getString(R.string.page_block), Toast.LENGTH_LONG).show();
        String oldUrl = webView.getUrl();
        Log.d("NSB", "old url = " + oldUrl);
        if (oldUrl == null) {
            openUrl("about:blank");
        } else {
            updateTitleBarAddress(null, oldUrl);
        }
    }

    // Treats input without a dot as a search query.
    private void openTypedAddress(String input) {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        openUrl(!input.contains(".") ? Utils.getSearchURL(input, "&dev=DRDPH", "&chn=BRSRCH") : input);
    }

    /**
     * Removes every compound drawable from the address text when a new page starts.
     */
    private void clearTitleDrawables() {
        addressText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Returns the display name from UrlMap.nameMap, or the URL itself when it is not listed.
     * Callers rely on it never returning null for a non-null URL.
     */
    private String resolveNameFromMap(String url) {
        String name = UrlMap.nameMap.get(url);
        return name != null ? name : url;
    }

    // Maps an about: url to the local page that renders it.
    private String resolveAboutUrl(String url) {
        if (url.equals("about:start")) {
            url = "about:login";
        }
        String mapped = UrlMap.urlMap.get(url);
        if (mapped != null) {
            if (UrlMap.BLANK_PAGE_URL.equals(mapped)) {
                PhoneBlankPage page = new PhoneBlankPage();
                page.doTransformation();
                mapped = page.getTargetFileURL();
            }
            if (UrlMap.WELCOME_URL.equals(mapped)) {
                WelcomePage page = new WelcomePage();
                page.doTransformation();
                mapped = page.getTargetFileURL();
            }
            if (UrlMap.PRIVATE_START_URL.equals(mapped)) {
                PhonePrivateBrowsingPage page = new PhonePrivateBrowsingPage();
                page.doTransformation();
                url = page.getTargetFileURL();
            } else {
                url = mapped;
            }
            if (UrlMap.BOOKMARK_URL.equals(url)) {
                BookmarkPage page = new BookmarkPage();
                page.doTransformation();
                url = page.getTargetFileURL();
            }
        }
        return url;
    }

    private void setReloadIcon(String url) {
        imgButtonRefresh.setImageResource(R.drawable.btn_browser_hdr_reload_sel);
    }

    /**
     * Used for web pages, landscape and address editing. It hides the page name and puts 50 units
     * of top padding, converted by UiUtil.inDPUnits, above the suggestion list.
     */
    private void adjustTitleBarPadding() {
        titleNameText.setVisibility(View.GONE);
        int bottom = UiUtil.inDPUnits(getActivity(), 10);
        int top = UiUtil.inDPUnits(getActivity(), 50);
        suggestionsLayout.setPadding(0, top, 0, bottom);
    }

    private void adjustForPortrait() {
        // Acts only for an about page in portrait while the address is not being edited. It shows
        // the page name and uses 80 units of top padding instead of 50.
        if (!mIsEditAddress && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                && Utils.isAboutUrl(url)) {
            titleNameText.setVisibility(View.VISIBLE);
            int bottom = UiUtil.inDPUnits(getActivity(), 10);
            int top = UiUtil.inDPUnits(getActivity(), 80);
            suggestionsLayout.setPadding(0, top, 0, bottom);
        }
    }

    /**
     * Leaves address editing. The address text is restored from url, the tab count and the
     * read-only address reappear, suggestions close, the keyboard hides and the footer logo is
     * recomputed for the WebView's page.
     */
    @Override
    protected void hideTitleBarAddressEdit() {
        mIsEditAddress = false;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustForPortrait();
        }
        updateTitleBarAddress(null, url);
        titleBarTabCountLayout.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.VISIBLE);
        addressEditLayout.setVisibility(View.GONE);
        suggestionsLayout.setVisibility(View.GONE);
        Utils.closeSoftInputFromWindow(getActivity());
        updateFooterLogo(webView.getUrl());
        super.hideTitleBarAddressEdit();
    }

    /**
     * Enters address editing. In portrait the padding matches landscape, the tab count and
     * read-only address are replaced by the editor and Go button, the logo hides and the
     * background dims. The clear button follows whether the editor already holds text.
     */
    @Override
    protected void showTitleBarAddressEdit() {
        mIsEditAddress = true;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustTitleBarPadding();
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            addressClearButton.setVisibility(View.GONE);
        } else {
            addressClearButton.setVisibility(View.VISIBLE);
        }
        titleBarTabCountLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        addressEditLayout.setVisibility(View.VISIBLE);
        addressGoButton.setVisibility(View.VISIBLE);
        footerLogo.setVisibility(View.GONE);
        showTitleBarLayout();
        showDimBackground();
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                addressClearButton.setVisibility(View.GONE);
        } else {
                addressClearButton.setVisibility(View.VISIBLE);
        }

    }

    private void recordHistory(WebView view, String url) {
        // Only http and https pages with a pending record are stored. The received title is
        // replaced by the domain name whenever Utils.getDomainName returns one.
        if (currentRecord != null && url.startsWith("http")) {
            currentRecord.setURL(url);
            String domainName = Utils.getDomainName(url);
            if (domainName != null) {
                currentRecord.setTitle(domainName);
            }
            // Only pages History lists as most visited get a 100 dp screenshot. An
            // OutOfMemoryError skips the thumbnail but keeps the entry.
            if (History.isMostVisitedHistoryUrl(url)) {
                try {
                    Bitmap histBitmap = Utils.createSquareScreenShot(
                            view, Utils.dip2px(getActivity(), 100));
                    currentRecord.setThumbnail(histBitmap);
                    
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            }
            History.addHistory(currentRecord);
        }

    }

    /**
     * Installs both clients before any load, so even the first navigation goes through
     * webViewClient. A pending transport message takes the place of opening url, and a url of ""
     * makes openUrl return without loading.
     */
    private void setupWebView() {
        initWebView(webView, isPrivate);
        webView.setWebChromeClient(chromeClient);
        // Bind the web view's webViewClient
        webView.setWebViewClient(webViewClient);
        
        if (pendingTransportMessage != null) {
            sendPendingTransport();
        } else {
            openUrl(url);
            // Put url into address edit ahead
            updateTitleBarAddress(null, url);
        }
    }
    
    private void loadFadeAnimation(){
        // The fade lasts 700 ms. updateFooterLogo plays it when the user moves from an about page
        // to a web page.
        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        fadeAnimation.setDuration(700);
    }

    /**
     * Needs floatingTitleBar, statusBar, footerLogo and suggestionsLayout, which onCreateView
     * assigns beforehand. fragmentContainer is looked up in the activity and may be null, so later
     * users check it.
     */
    private void initViews() {
        loadFadeAnimation();
        addressText = (TextView) floatingTitleBar
                .findViewById(R.id.title_bar_address);
        titleBarProgress = (ProgressBar) floatingTitleBar
                .findViewById(R.id.title_bar_load_progress);
        noteAlertContainer = (RelativeLayout) floatingTitleBar
                .findViewById(R.id.note_save_alert_container);
        saveNoteText = (TextView) floatingTitleBar
                .findViewById(R.id.save_note_notification_text);
        saveNoteImage = (ImageView) floatingTitleBar
                .findViewById(R.id.save_note_notification_image);
        closeSaveNoteButton = (ImageView) floatingTitleBar
                .findViewById(R.id.close_note_save_dialog_window);
        imgButtonRefresh = (ImageButton) floatingTitleBar
                .findViewById(R.id.title_bar_refresh);
        titleNameText = (TextView) floatingTitleBar
                .findViewById(R.id.title_bar_name);
        titleBarTabCountText = (TextView) floatingTitleBar
                .findViewById(R.id.phone_status_pages_text);

        titleBarTabCountLayout = floatingTitleBar
                .findViewById(R.id.title_bar_tab_count_layout);

        addressLayout = floatingTitleBar
                .findViewById(R.id.title_bar_address_layout);
        addressEditLayout = floatingTitleBar
                .findViewById(R.id.title_bar_address_layout_edit);
        titleBarDivider = floatingTitleBar
                .findViewById(R.id.title_bar_divider);
        addressClearButton = (ImageButton) floatingTitleBar
                .findViewById(R.id.title_bar_address_edit_clear_text);
        addressCancelButton = (ImageButton) floatingTitleBar
                .findViewById(R.id.title_bar_address_edit_cancel);
        addressGoButton = (ImageButton) floatingTitleBar
                .findViewById(R.id.title_bar_address_go);
        privateModeIndicator = (ImageButton) floatingTitleBar
                .findViewById(R.id.title_bar_pvt_mode_indicator_ib);
        addressEdit = (EditText) floatingTitleBar
                .findViewById(R.id.title_bar_address_edittext);
        forwardIcon = (ImageView) statusBar
                .findViewById(R.id.phone_status_forward);
        backIcon = (ImageView) statusBar.findViewById(R.id.phone_status_back);
        fragmentContainer = (FrameLayout) getActivity().findViewById(R.id.web_fragment_container);
        ratingIcon = (ImageView) floatingTitleBar.findViewById(R.id.rating_notification);
        
        // is menukey present?
        if (!Utils.isMenukey(getActivity())) {
            View barO = floatingTitleBar.findViewById(R.id.action_menu);
            barO.setVisibility(View.VISIBLE);

            barO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null)
                        return;
                    setCustomMenu(view, -1);
                }
            });
        }
        
        // Applies the current orientation's padding once, because onConfigurationChanged reports
        // only later changes.
        applyOrientation(getResources().getConfiguration());
        if(BaseBrowser.sIsEmbedded){
            footerLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Gives this tab's WebView to the stored WebViewTransport and sends the message to its target,
     * completing the pending new-window request. It does nothing until the fragment is added.
     */
    private void sendPendingTransport() {
        if (!isAdded()) {
            return;
        }
        if (webView != null && pendingTransportMessage != null) {
            ((WebView.WebViewTransport) pendingTransportMessage.obj)
                    .setWebView(webView);
            pendingTransportMessage.sendToTarget();
        }
    }

    /**
     * The thumbnail is queued as message 2, so it is taken on a later turn of the main loop. When
     * the tab is hidden, the tab manager still opens and the old thumbnail is kept.
     */
    void openTabManager() {
        if (!isHidden()) {
            messageHandler.sendEmptyMessage(2);
        }
        browserListenerActivity.launchTabManager();
    }

    /**
     * Does nothing when the fragment is not added, because it needs resources. The progress value
     * 10 replaces whatever progress was shown, since advanceProgress only adds values below 10.
     */
    private void startLoadingUi(String url) {
        if (isAdded()) {
            loading = true;
            showTitleBarLayout();
            titleBarDivider.setBackgroundColor(getResources().getColor(R.color.hex_464646));
            updateReloadButton(url);
            advanceProgress(10);
        }
    }

    /**
     * Always asks the active tab's WebView, not necessarily this one, for the focused link. The
     * reply reaches messageHandler as what 1, whose data already carries the hit-test extra under
     * "url".
     */
    private void requestHrefFocus(String extra) {
        HashMap<String, View> hash = new HashMap<String, View>();
        hash.put("webview",
                ((BaseBrowser) BaseTabManager.getInstance()
                        .getActiveTabFragment()).getWebView());

        Bundle bundle = new Bundle();
        bundle.putString("url", extra);
        Message msg = messageHandler.obtainMessage(1, 0, 0, hash);
        msg.setData(bundle);

        ((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment())
                .getWebView().requestFocusNodeHref(msg);
    }

    private synchronized void openUrl(String url) {
        Log.d("NSB", "**** webfragment open url : " + url);
        if (url == null || url.equals("")) {
            return;
        }
        Log.d("NSB", "open url: " + url);
        startLoadingUi(url);
        if (url.startsWith("https://safesearch.ask.com/")) {
            Log.d("NSB", "url: " + url);
        }
        if (url.startsWith("about:")) {
            url = resolveAboutUrl(url);
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.startsWith("file:")) {
                // A file: URL that arrives before onCreateView builds a WebView here, so it can
                // still be loaded.
                if (webView == null && getActivity() != null) {
                    webView = new PhoneWebView(getActivity());
                }
                if (webView != null) {
                    webView.getSettings().setLightTouchEnabled(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(WelcomeUtil.getInstance("bookmarks"), "welcomeassistant");
                    try {
                        // Waits 100 ms on the calling thread after adding the bridge, before the
                        // load is posted.
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        SentryLogcatAdapter.e("NSB", "Interrupted Exception while sleep ", e);
                    }
                    loadUrlInWebView(url);
                }
                return;
            }
            openWebPage("http://" + url);
            return;
        }
        openWebPage(url);
    }

    // Local files requested by a page are loaded without the welcome bridge.
    private void openPageRequestedUrl(String url) {
        // file: URLs coming from a page skip openUrl, so the welcome bridge is not added for them.
        // loadUrlInWebView also detaches it only for non-file URLs, so an existing bridge stays.
        if (url != null && url.startsWith("file:")) {
            loadUrlInWebView(url);
        } else {
            openUrl(url);
        }
    }

    // The welcome bridge is only kept for local pages.
    private void detachWelcomeInterface(String url) {
        // A null URL also detaches the bridge. file: and javascript: URLs keep it, so a script run
        // on a local page can still reach it.
        if (webView != null && (url == null
                || (!url.startsWith("file:") && !url.startsWith("javascript:")))) {
            webView.removeJavascriptInterface("welcomeassistant");
        }
    }

    /**
     * Called before moving through history. A local file page gets the bridge for WelcomeUtil's
     * current page, and any other page loses it.
     */
    private void attachWelcomeInterfaceForLocalPage(String url) {
        if (webView != null && url != null && url.startsWith("file:")) {
            String currentPage = WelcomeUtil.getInstance().getCurrentPage();
            webView.addJavascriptInterface(WelcomeUtil.getInstance(currentPage), "welcomeassistant");
        } else {
            detachWelcomeInterface(url);
        }
    }

    void loadUrlInWebView(final String url) {
        if (webView != null) {
            // The load is posted to the WebView's queue, and null is checked again inside, because
            // onDestroy may clear webView before the runnable runs.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        detachWelcomeInterface(url);
                        webView.loadUrl(url);
                    }
                }
            });
        }
    }

    private void openWebPage(String url) {
        Log.d("NSB", "open web page: " + url);
        // A blocked URL never loads. When BrowserQuery.check passes, the page loads without a
        // rating. Otherwise, with rating lookup on, the rating request is sent and the page still
        // loads at once, and onRatingTaskCompleted may later replace it with the warning page.
        if (BlockedPageList.getInstance().isPageBlocked(url)) {
            onPageBlocked();
            return;
        }
        if (BrowserQuery.getInstance().check(url)) {
            Log.i("NSB", "in whitelist");
            loadUrlInWebView(url);
        } else if (ConfigurationManager.getInstance().getRatingLookup()) {
            Log.i("NSB", "not in whitelist");
            requestWRS(WRSWorkAsyncTask.RequestType.NOTIFY_RESULT, url);
            loadUrlInWebView(url);
        } else {
            loadUrlInWebView(url);
        }
    }

    private void reload() {
        // With no url, the WebView's own address is reloaded. On about:warning or about:error the
        // address text, which holds the real page, is opened instead.
        String target = this.url;
        if (target == null) {
            target = webView.getUrl();
        } else if (!"about:warning".equals(target) && !"about:error".equals(target)) {
            // The welcome page gets the bridge for WelcomeUtil's current page and its mapped file
            // is loaded directly, skipping openUrl.
            if ("about:welcome".equals(target)) {
                String currentPage = WelcomeUtil.getInstance().getCurrentPage();
                webView.addJavascriptInterface(WelcomeUtil.getInstance(currentPage), "welcomeassistant");
                loadUrlInWebView(UrlMap.urlMap.get(target));
                return;
            }
        } else {
            target = addressText.getText().toString();
        }
        openUrl(target);
    }

    private void setupSuggestionClickListener() {
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestion types: 0 opens a history URL from the subtitle, 1 searches the title
                // text, and 3 opens a bookmark URL. Each is reported through PingImplement. Every
                // type closes the editor, including unknown ones.
                CombinedBarSuggestion suggestion = (CombinedBarSuggestion) parent.getItemAtPosition(position);
                int type = suggestion.getType();
                if (type == 0) {
                    // history entry
                    PingImplement.getInstance().pingHistoryView(getActivity());
                    openUrl(suggestion.getSubtitle());
                } else if (type == 1) {
                    // search suggestion
                    PingImplement.getInstance().pingOpenedFromSuggested(getActivity());
                    openUrl(Utils.getSearchURL(suggestion.getTitle(), "&dev=DRDPH", "&chn=BRSRCH"));
                } else if (type == 3) {
                    // bookmark
                    PingImplement.getInstance().pingBookmarkedPageView(getActivity());
                    openUrl(suggestion.getSubtitle());
                }
                hideTitleBarAddressEdit();
            }
        });
    }

    private void resetLoadingUi() {
        // Hiding the progress bar is what makes refreshOrStop choose reload on the next tap.
        imgButtonRefresh.setImageResource(R.drawable.btn_browser_hdr_reload_sel);
        titleBarProgress.setVisibility(View.GONE);
    }

    private void saveClipboardToNote() {
        // The clipboard text goes out through ConfigurationManager.sendBroadCast with the key
        // vault_message and code 6, and the alert closes.
        ConfigurationManager.sendBroadCast(getActivity(), "vault_message", 6, clipboardText);
        noteAlertContainer.setVisibility(View.GONE);
    }

    // Requests suggestions after a short delay once at least two characters are typed.
    private void updateSuggestions(String text) {
        // For example, typing "n", "ne" and "new" within half a second sends only "new". One
        // character hides the list, and each new query cancels the pending one through
        // removeMessages(3).
        if (addressEdit.isShown() && text != null && text.length() >= 2) {
            Message msg = suggestionHandler.obtainMessage(3);
            msg.obj = text;
            suggestionHandler.removeMessages(3);
            suggestionHandler.sendMessageDelayed(msg, 500L);
            return;
        }
        suggestionsLayout.setVisibility(View.GONE);
    }

    /**
     * No URL, an about page or the welcome page shows the logo, except in embedded mode. A web
     * page or the warning page hides it, fading out when loadedUrl was an about page and hiding it
     * at once otherwise.
     */
    private void updateFooterLogo(String url) {
        if (TextUtils.isEmpty(url)) {
            fadeAnimation.cancel();
            if (!BaseBrowser.sIsEmbedded) {
                footerLogo.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (!Utils.isAboutUrl(resolveNameFromMap(url)) && !UrlMap.WELCOME_URL.equals(url)
                || UrlMap.WANRING_PAGE_URL.equals(url)) {
            if (Utils.isAboutUrl(loadedUrl)) {
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        footerLogo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}
                });
                footerLogo.startAnimation(fadeAnimation);
            } else {
                footerLogo.setVisibility(View.GONE);
            }
        } else {
            fadeAnimation.cancel();
            if (!BaseBrowser.sIsEmbedded) {
                footerLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    // Values below 10 are added to the current progress.
    private void advanceProgress(int value) {
        // Values below 10 are increments and larger ones are absolute. For example, with the bar
        // at 40, a value of 5 gives 45, while a value of 30 sets it to 30.
        int progress = value < 10 ? value + titleBarProgress.getProgress() : value;
        titleBarProgress.setProgress(progress);
        if (titleBarProgress.getVisibility() == View.GONE) {
            titleBarProgress.setVisibility(View.VISIBLE);
        }
    }

    private void updateReloadButton(String url) {
        // About pages always show the reload icon. A web page shows the stop button only while
        // loading is true.
        if (!Utils.isAboutUrl(url) && !Utils.isAboutUrl(resolveNameFromMap(url))) {
            if (loading) {
                showStopButton(url);
            }
        } else {
            setReloadIcon(url);
        }
    }

    private void showStopButton(String url) {
        if (!Utils.isAboutUrl(url) && !Utils.isAboutUrl(resolveNameFromMap(url))) {
            imgButtonRefresh.setImageResource(R.drawable.btn_browser_hdr_cancel_reload_sel);
            imgButtonRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the bar to the top with no margin and makes it visible. registEvent's keyboard
     * listener restores the status bar only while this margin is at least 0.
     */
    private void showTitleBarLayout() {
        if (floatingTitleBar == null) {
            SecureLogger2.log(Level.INFO, getClass().getName(), "showTitleBar", "title bar is null", true);
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatingTitleBar.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = 0;
        floatingTitleBar.setLayoutParams(layoutParams);
        floatingTitleBar.requestLayout();
        floatingTitleBar.setVisibility(View.VISIBLE);
    }

    // Offers to save copied text as a note while the browser is in front.
    @TargetApi(11)
    private void registerClipboardListener() {
        Context activity = getActivity();
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager = clipboard;
        clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                String currentState = ConfigurationManager.getInstance().getCurrentState("appState");
                if (currentState != null && currentState.equals("BROWSER") && noteAlertContainer != null) {
                    CharSequence text = clipboard.getText();
                    if (text != null && !text.toString().isEmpty()) {
                        clipboardText = text.toString();
                        noteAlertContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        clipboard.addPrimaryClipChangedListener(clipboardListener);
    }

    private void setHttpsSpan(String url) {
        // Styles the first five characters, which are "https" for any URL passing this test. Other
        // URLs keep the plain text already set.
        if (url.startsWith("https")) {
            Log.v("NSB", "show https icon" + url);
            SpannableString spannable = new SpannableString(url);
            spannable.setSpan(new TextAppearanceSpan(getActivity(), R.style.BrowserHeaderAddrHTTPSURL3), 0, 5, 33);
            addressText.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

    private void updateTitleBarAddress(Bitmap icon, String url) {
        if (getActivity() == null) {
            Log.d("NSB", "Can not change title bar address since getActivity = null");
            return;
        }
        // Only the url argument is used, and a null url changes nothing. The text watcher is off
        // while the editor text is set, so page loads do not request suggestions.
        if (url != null) {
            Log.d("NSB", "updateTitleBar Address  " + url);
            String name = resolveNameFromMap(url);
            if (!name.equals("about:warning") && !name.equals("about:error")) {
                addressEdit.removeTextChangedListener(addressTextWatcher);
                // The welcome page shows a grey hint in place of an address and empties the
                // editor, so the user starts typing into a blank field.
                if (!name.equals("about:welcome") && !name.equals(UrlMap.WELCOME_URL)) {
                    addressText.setTextColor(getResources().getColor(R.color.hex_464646));
                    addressEdit.setText(name);
                } else {
                    name = getResources().getString(R.string.title_bar_address_tap_to_search);
                    addressText.setTextColor(getResources().getColor(R.color.hex_959595));
                    addressEdit.setText("");
                }
                addressEdit.addTextChangedListener(addressTextWatcher);
                addressText.setText(name);
                setHttpsSpan(name);
            } else if (Utils.isMaliciousUrl(name)) {
                if (blockedUrl != null) {
                    addressText.setText(blockedUrl);
                    addressEdit.setText(blockedUrl);
                }
            }
        }
    }

    private void setTitleText(String title) {
        // pageTitle always takes the new value, even when it is null, but the visible name changes
        // only for non-empty titles that do not contain "welcome".
        pageTitle = title;
        if (title != null && !title.isEmpty() && !pageTitle.contains("welcome")) {
            titleNameText.setText(pageTitle);
        }
    }

    private void updateLoadProgress(int progress) {
        Log.v("NSB", " --- Web Loading Progress --- " + progress + "%");
        // Progress of 100, or any progress after loading ended, is ignored. This keeps the bar
        // from being shown again after onFinalPageLoadCompleted hid it.
        if (progress < 100 && loading) {
            advanceProgress(progress);
        }
    }

    private void refreshOrStop() {
        // The visible progress bar serves as the loading flag here: a visible bar means stop, and
        // a hidden bar means reload.
        if (titleBarProgress.getVisibility() == View.VISIBLE) {
            stop();
        } else {
            reload();
        }
    }

    private void stop() {
        loadStopped = true;
        // Before progress passed 30 the current URL may not be set yet, so the original request
        // URL is shown instead. Timers are resumed because stopping skips onProgressChanged's
        // resume.
        if (progressReached) {
            updateTitleBarAddress(null, webView.getUrl());
        } else {
            updateTitleBarAddress(null, webView.getOriginalUrl());
        }
        webView.stopLoading();
        Log.d("NSB", "Resume javascript timer");
        webView.resumeTimers();
    }
  
    protected void onFinalPageLoadCompleted(String url) {
        // A rating that has already arrived is displayed through messageHandler. Otherwise the
        // base class is asked to show it when it becomes available.
        if (isWRSRequestFinished()) {
            updateWrsNotification(wrsResponse);
        } else {
            showRatingNotificationWhenAvailable(true);
        }

        // synch to refresh button
        resetLoadingUi();
        // The divider color, title, usage ping and safe-search ping need resources and the
        // activity, so they run only while the fragment is added.
        if (isAdded()) {
            titleBarDivider
                .setBackgroundColor(getResources().getColor(
                        R.color.ARGB_FF00AEEF));
            setTitleText(webView.getTitle());
            PingImplement.getInstance().browserUsed(getActivity());

            if (url.startsWith("https://safesearch.ask.com/")) {
                PingImplement.getInstance().pingSafeSearchCount(getActivity());
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the tab's setup from the arguments, which must be present: the private flag, start
        // URL, login guid, title-bar flag and transport message.
        isPrivate = getArguments().getBoolean("is_private");
        url = getArguments().getString("url");
        mLoginGuid = getArguments().getString("guid");
        hideTitleBar = getArguments().getBoolean("arg_hide_title_bar");
        pendingTransportMessage = (Message) getArguments().getParcelable("arg_webview_transport_message");
        // The transport message is removed from the arguments once read, so a recreated fragment
        // does not hand out the same message again.
        getArguments().putParcelable("arg_webview_transport_message", null);
        // This runs only while the setting reads 0 and sets it to 1, so the safe-search URL is
        // replaced by the welcome page on one start only.
        if (ConfigurationManager.getInstance().getSettingBroken() == 0) {
            if (url != null && url.startsWith(SAFE_SEARCH_URL)) {
                url = "about:welcome";
            }
            ConfigurationManager.getInstance().setSettingBroken(1);
        }
        if (url == null) {
            url = "";
        }
        if (mLoginGuid == null) {
            mLoginGuid = "";
        }
        loadedUrl = "";
        registerClipboardListener();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only WebView long presses on pages that are not malicious get a menu. Link anchors add
        // item 3 (new page) and item 2 (copy link), which onContextItemSelected handles.
        if (!(view instanceof WebView)) {
            return;
        }
        if (Utils.isMaliciousUrl(webView.getUrl())) {
            return;
        }
        WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
        if (hitTestResult == null) {
            return;
        }
        int type = hitTestResult.getType();
        Log.d("NSB", "Type of selected item : " + type);
        Log.d("NSB", "URL selected item : " + hitTestResult.getExtra());
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            return;
        }
        if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return;
        }
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            menu.add(0, 3, 0, getString(R.string.menu_new_page));
            menu.add(0, 2, 0, getString(R.string.menu_copy_link_address));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both items act on the active tab's WebView. Item 2 copies through messageHandler what 8,
        // item 3 opens through what 1, and other ids go to the superclass.
        if (itemId == 2) {
            // Copy link address to clipboard
            copyHrefLink(((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment()).getWebView(), messageHandler);
        } else if (itemId == 3) {
            // Open link in a new tab
            WebView.HitTestResult hitTestResult = ((BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment())
                    .getWebView().getHitTestResult();
            if (hitTestResult != null) {
                requestHrefFocus(hitTestResult.getExtra());
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A missing is_embedded_app value means not embedded. Otherwise Boolean.valueOf reads it,
        // so only "true" in any case enables embedded mode.
        String useEmbeddedApp = ConfigurationManager.getInstance().getConfigValue("is_embedded_app", null);
        if (useEmbeddedApp == null) {
            sIsEmbedded = false;
        }
        sIsEmbedded = useEmbeddedApp == null ? false : (Boolean
                .valueOf(useEmbeddedApp)).booleanValue();
        if (sIsEmbedded) {
        	String impl = ConfigurationManager.getInstance().getConfigValue("WAXImpl", null);
        	if (impl != null) {
        		try{
        			// The extension class named in configuration is built through reflection. Any
        			// failure, such as a missing class or a wrong type, leaves browserImpl null,
        			// which every later use checks.
        			browserImpl = (BrowserExtension) Class.forName(impl).newInstance();
        		}catch(Exception e){
        			browserImpl = null;
        		}
        	}
        }
        
        Log.i("NSB", "**** onCreateView started " + savedInstanceState);
        Utils.timeStamp("WebFragment onCreateView() start");
        Utils.timeStamp("WebFragment inflate start");
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.phone_safe_web, null);
        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.web_view);
        // The WebView is created before initViews and registEvent, and setupWebView needs it to
        // exist before the first URL is opened.
        webView = new PhoneWebView(getActivity());
        layout.addView(webView);
        mainContent = rootView.findViewById(R.id.main_content);
        customViewHolder = new FrameLayout(getActivity());
        customViewHolder.setVisibility(View.GONE);
        Log.v("NSB", "**** customViewContainer ==  " + customViewHolder);
        floatingTitleBar = rootView
                .findViewById(R.id.phone_floating_title_bar);
        statusBar = rootView.findViewById(R.id.phone_status_bar);
        footerLogo = (ImageView) rootView.findViewById(R.id.phone_footer_symantec_logo_iv);
        
        suggestionsList = (ListView) rootView
                .findViewById(R.id.phone_combinedbar_list);
        suggestionsLayout = rootView
                .findViewById(R.id.title_bar_search_suggestions_layout);
        mAddressEditShadowView = rootView
                .findViewById(R.id.address_edit_shadow);
        titleBarBackButton = (ImageButton) rootView.findViewById(R.id.title_bar_back);
        findDialog = (FindDialog) rootView.findViewById(R.id.phone_find_dialog);
        findDialog.setWebView(webView);
        Utils.timeStamp("WebFragment inflate end");

        // The title bar and status bar are handed to PhoneWebView together with the embedded flag.
        webView.embeddTitleBar(floatingTitleBar, statusBar, sIsEmbedded);

        Utils.timeStamp("WebFragment initReference start");
        // Order matters: initViews finds the views, registEvent attaches listeners to them, and
        // only then does setupWebView start loading, whose callbacks update those views.
        initViews();
        registEvent();
        Utils.timeStamp("WebFragment initReference end");
        
        setupWebView();
        
        webView.setOnCreateContextMenuListener(this);
        
        // A non-empty login guid from the arguments is passed to the extension for auto-submit
        // when an extension exists.
        if (!"".equals(mLoginGuid)) {
            if (browserImpl != null) {
                browserImpl.setAutoSubmitLoginGuid(mLoginGuid);
            }
        }
        mCopyPasteBar = (CopyAndPasteToolbar) rootView
                .findViewById(R.id.copy_paste_bar);
        mCopyPasteBar.setWebView(webView);

        // don't show the overlay over the webview
        if (fragmentContainer != null) {
            // The container's foreground overlay is made fully transparent so it does not cover
            // the page.
            fragmentContainer.getForeground().setAlpha(0);
        }

        // Private tabs open the private start page right after setupWebView has started the
        // argument URL, and they show the private indicator.
        if (isPrivate) {
            openUrl("about:private");
            privateModeIndicator.setVisibility(View.VISIBLE);

        }
        Utils.timeStamp("WebFragment onCreateView() end");
        viewDestroyed = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Log.v("WebFragment", "**** fragment's onDestroyView " + this);
        super.onDestroyView();
        rootView = null;
        viewDestroyed = true;
    }

    @Override
    public void onDetach() {
        Log.v("WebFragment", "**** fragment's onDetach called " + this);
        super.onDetach();
    }

    @Override
    public void onAttach(Context activity) {
        Log.d("NSB", "**** Fragment is attached to the activity " + this);
        super.onAttach(activity);
        titleBarHeight = Utils.dip2px(getActivity(), 30);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("WebFragment", "**** fragment's onDestroy + " + webView);
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipboardListener);
        }
        if (webView != null) {
        	webView.removeJavascriptInterface("welcomeassistant");
        	if (browserImpl != null) {
        		webView.removeJavascriptInterface("idscWaxInterface");
        	}
            webView.destroy();
        }
        webView = null;
        customViewHolder = null;
        browserImpl = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("WebFragment", "**** onHiddenChanged for" + this + " , to  == " + hidden);

        // Hiding or showing a tab without removing it goes through the same pause and resume paths
        // as onPause and onResume.
        if (hidden) {
            pauseFragment();
        } else {
            resumeFragmentState();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("WebFragment", "**** onLowMemory()");
    }

    @Override
    public void pauseFragment() {
        // Closing any full-screen video first restores the window flags, then the holder leaves
        // the shared container so another tab can use it.
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
        if (fragmentContainer != null && customViewHolder != null) {
            Log.v("NSB", "**** onPause: removing customview to main layout for " + this);

            fragmentContainer.removeView(customViewHolder);
        }
        pauseWebView();
    }

    @Override
    public void onPause() {
        Log.v("WebFragment", "**** fragment's onPause call forceHideFloatTitleBar");
        super.onPause();
        pauseFragment();
    }

    @Override
    public void onRatingTaskCompleted(WRSWorkAsyncTask.RequestType type, String ratedUrl, WRSClientResponse response) {
        if (getActivity() != null && webView != null) {
            hideRatingNotification();
            setWrsReponse(response);
            if (type != WRSWorkAsyncTask.RequestType.UPDATE_RATING && !shouldForceShowRatingNotification()) {
                if (response.shouldBlock()) {
                    Log.d("NSB", "URL is bad so call showAlert");
                    PhoneMaliciousWarningPage page = new PhoneMaliciousWarningPage();
                    page.setBadSiteDomain(ratedUrl);
                    blockedUrl = ratedUrl;
                    page.doTransformation();
                    loadUrlInWebView(page.getTargetFileURL());
                }
                // NOTIFY_RESULT_LOAD_URL requests also load the rated URL itself after the block
                // check.
                if (type == WRSWorkAsyncTask.RequestType.NOTIFY_RESULT_LOAD_URL) {
                    loadUrlInWebView(ratedUrl);
                }
                lastRatedUrl = ratedUrl;
                return;
            }
            // UPDATE_RATING results from back and forward, and forced notifications, only update
            // the rating icon.
            updateWrsNotification(response);
            showRatingNotificationWhenAvailable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeFragmentState();
    }
    
    private void resumeFragmentState() {
        // Hidden or detached tabs stay paused. Otherwise the video holder is attached, the WebView
        // resumes, and the tab count and navigation buttons are refreshed.
        if (isHidden() || isDetached()) {
            Log.v("NSB", "**** webfragment is hidden or detached : " 
                    + this);
            return;
        }
        Log.v("NSB", "**** webfragment onResume : " + this);
        if (fragmentContainer != null && customViewHolder != null) {
            Log.v("NSB", "**** onResume: adding customview to main layout");

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // The holder is removed before it is added, because adding a view that already has a
            // parent throws IllegalStateException.
            fragmentContainer.removeView(customViewHolder);

            fragmentContainer.addView(customViewHolder, params);
        }
        resumeWebView();
        updateOpenTabCount();
        updateUI();
    }
    
    @Override
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load the url that arrived before the webview existed
        if (pendingUrl != null) {
            Message msg = urlHandler.obtainMessage(0, pendingUrl);
            urlHandler.sendMessage(msg);
        }
    }

    public void openJavaScriptUrl(String url) {
        loadUrlInWebView(url);
    }
    
    /**
     * Posting rather than calling openUrl directly lets callers on any thread hand over a URL, and
     * it also covers the time before the view exists.
     */
    public void openUrlByHandler(String url) {
        Message msg = urlHandler.obtainMessage(0, url);
        urlHandler.sendMessage(msg);
    }

    @Override
    protected void registEvent() {
        super.registEvent();
        // Track whether the soft keyboard covers the content.
        mainContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mainContent.getWindowVisibleDisplayFrame(rect);
                if (mainContent.getRootView().getHeight() - (rect.bottom - rect.top) > 350) {
                    keyboardVisible = true;
                    statusBar.setVisibility(View.GONE);
                } else {
                    keyboardVisible = false;
                    // The status bar returns only while the title bar's top margin is not
                    // negative.
                    if (((LinearLayout.LayoutParams) floatingTitleBar.getLayoutParams()).topMargin >= 0) {
                        statusBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        setupSuggestionClickListener();
        addressEdit.addTextChangedListener(addressTextWatcher);
        addressEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                Log.d("NSB", "onKey");
                // Enter is handled on key release only, so one press is not handled twice. The
                // editor closes before the typed address opens.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String text = ((EditText) view).getText().toString();
                    hideTitleBarAddressEdit();
                    openTypedAddress(text);
                    return true;
                }
                return false;
            }
        });
        addressGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = addressEdit.getText().toString();
                hideTitleBarAddressEdit();
                openTypedAddress(text);
            }
        });
        saveNoteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveClipboardToNote();
                PingImplement.getInstance().clickOnSaveNoteIcon(getActivity());
            }
        });
        saveNoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveClipboardToNote();
                PingImplement.getInstance().clickOnSaveNoteText(getActivity());
            }
        });
        closeSaveNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteAlertContainer.setVisibility(View.GONE);
                PingImplement.getInstance().clickOnCloseSaveNoteDialog(getActivity());
            }
        });
        addressCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTitleBarAddressEdit();
            }
        });
        addressClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressEdit.getText().clear();
            }
        });
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the address text selects the whole editor text so typing replaces it,
                // then opens the editor and the keyboard.
                addressEdit.requestFocus();
                addressEdit.selectAll();
                showTitleBarAddressEdit();
                Utils.openSoftInputFromWindow(addressEdit);
            }
        });
        imgButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshOrStop();
            }
        });
        forwardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doForward();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back from the status bar passes sIsEmbedded as the power-key flag, so in
                // embedded mode Back at the start of history does not exit.
                doBack(sIsEmbedded);
            }
        });
        privateModeIndicator.setOnClickListener(privateModeListener);
        titleBarTabCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTabManager();
                ConfigurationManager.getInstance().setIsFromVault(Boolean.FALSE, "isFromVaultView");
            }
        });
        titleBarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((BaseHostActivity) getActivity()).snapToScreen(10);
                }
            }
        });
    }

    public String requestURL() {
        String text = addressText.getText().toString();
        // Returns the address text shown in the title bar.
        return text == null ? resolveNameFromMap(webView.getUrl()) : text;
    }
    
    public void blockPage() {
        if (webView == null) {
            return;
        }
        if (webView.getUrl() == null) {
            return;
        }
        
        // The welcome page cannot be blocked. Any other address is added to BlockedPageList, a
        // toast confirms it and the tab switches to about:blank.
        if (!webView.getUrl().equalsIgnoreCase("about:welcome")) {
        	BlockedPageList.getInstance().blockPage(webView.getUrl());
            Log.i("NSB", webView.getUrl() + " add to block list.");
            Toast.makeText(getActivity(),
                    getString(R.string.page_block), Toast.LENGTH_LONG)
                    .show();
            openUrl("about:blank");
        }
    }

    @Override
    public void clearHistory() {
        // Clearing the WebView history also disables both navigation arrows.
        webView.clearHistory();
        forwardIcon.setEnabled(false);
        backIcon.setEnabled(false);
    }

    public void clearThumbnail() {
        // The bitmap is recycled and dropped, so getThumbnail returns null until messageHandler
        // captures a new one.
        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
    }

    @Override
    public void displayWrsRating(WRSClientResponse wrsResp) {
        if (webView == null) {
        	return;
        }
        if (wrsResp != null) {
            Log.d("NSB", "******wrsResp URL  : " + wrsResp.getSiteId());
        }
        // On a web page every rating type gets an icon, and unknown types get the untested icon.
        // On the warning page only BAD or WARNING slide the icon in. In every other case,
        // including a null response, the icon is hidden through messageHandler what 3.
        if (wrsResp != null && !Utils.isFileOrAbout(webView.getUrl())) {
            switch (wrsResp.getRatingType()) {
            case BAD:
                Log.d("NSB", "The rating BAD");
                ratingIcon.setImageResource(R.drawable.icon_sw_warning);
                break;
            case WARNING:
                Log.d("NSB", "The rating WARNING");
                ratingIcon.setImageResource(R.drawable.icon_sw_caution);
                break;
            case GOOD:
            case BUYSAFE:
                Log.d("NSB", "The rating GOOD");
                ratingIcon.setImageResource(R.drawable.icon_sw_safe);
                break;
            default:
                Log.d("NSB", "The rating Unknown");
                ratingIcon.setImageResource(R.drawable.icon_sw_untested);
                break;
            }
            DropDownAnimation.slideToBottom(ratingIcon);
        } else if (wrsResp != null && Utils.isMaliciousUrl(webView.getUrl())){
            switch (wrsResp.getRatingType()) {
            case BAD:
                Log.d("NSB", "The rating BAD");
                ratingIcon.setImageResource(R.drawable.icon_sw_warning);
                break;
            case WARNING:
                Log.d("NSB", "The rating WARNING");
                ratingIcon.setImageResource(R.drawable.icon_sw_caution);
                break;
            default:
                break;
            }
            if (wrsResp.getRatingType() == WRSClientResponse.RatingType.BAD 
                    || wrsResp.getRatingType() == WRSClientResponse.RatingType.WARNING) {
                DropDownAnimation.slideToBottom(ratingIcon);
            }
        } else {
            messageHandler.sendEmptyMessage(3);
        }
    }

    public boolean doBack(boolean mActPowerKeyLongHit) {
        // Back is handled in priority order: video, address editor, find dialog, missing WebView,
        // history, then exit. True means the key was consumed.
        if (customView != null) {
            chromeClient.onHideCustomView();
            return true;
        } else if (addressEditLayout != null && addressEditLayout.isShown()) {
        	hideTitleBarAddressEdit();
            return true;
        } else if (findDialog != null && findDialog.getVisibility() == View.VISIBLE) {
            hideFindDialog();
            return true;
        } else if (webView == null) {
            return true;
        } else if (webView.canGoBack()) {
        	String oldUrl = null;
        	WebBackForwardList mList = webView.copyBackForwardList();
            // The previous entry sits at the current index minus one. For example, at index 3 the
            // target is entry 2, which is checked before goBack.
            oldUrl = mList.getItemAtIndex(mList.getCurrentIndex()-1).getUrl();
        	if (BlockedPageList.getInstance().isPageBlocked(oldUrl)) {
                onPageBlocked();
            } else {
    			// Avoid going back to malicious urls.
    			if (Utils.isMaliciousUrl(oldUrl) && blockedUrl != null) {
    				requestWRS(WRSWorkAsyncTask.RequestType.NOTIFY_RESULT, blockedUrl);
    				loadUrlInWebView(blockedUrl);
					return true;
    			} else {
    				Log.d("NSB", "The back url is : " + oldUrl);
    				// Going back updates the rating for the previous page and sets the welcome
    				// bridge for it before the WebView moves.
    				requestWRS(WRSWorkAsyncTask.RequestType.UPDATE_RATING, oldUrl);
    				attachWelcomeInterfaceForLocalPage(oldUrl);
                	webView.goBack();
    			}
            }
            return true;
        // Nothing left to go back to, so the app exits.
        } else if (!mActPowerKeyLongHit && getActivity() instanceof BaseHostActivity) {
            onExit();
        }
        return false;
    }

	public boolean isOnScreenKeyboardVisible() {

		return keyboardVisible;
	}
    
    public boolean doForward() {
        // Mirrors doBack. The next entry is at the current index plus one, it must not be on the
        // block list, and its rating and bridge are prepared before goForward.
        if (webView.canGoForward()) {
        	String nextUrl = null;
        	WebBackForwardList mList = webView.copyBackForwardList();
            nextUrl = mList.getItemAtIndex(mList.getCurrentIndex()+1).getUrl();
        	if (BlockedPageList.getInstance().isPageBlocked(nextUrl)) {
                onPageBlocked();
            } else {
        	    requestWRS(WRSWorkAsyncTask.RequestType.UPDATE_RATING, nextUrl);
        	    attachWelcomeInterfaceForLocalPage(nextUrl);
                webView.goForward();
            }
            return true;
        } else {
            return false;
        }
    }

    public void forceHideFloatTitleBar() {
        if (webView != null) {
            // The WebView takes focus only while the find dialog is hidden, so an open find field
            // keeps its focus.
            if (findDialog.getVisibility() != View.VISIBLE) {
                webView.requestFocus();
            }
        }
    }
    
    @Override
    public String getCurrentUrl() {
    	// On the malicious warning page the blocked address is returned instead of the warning
    	// page's own address.
    	if (Utils.isMaliciousUrl(url) && blockedUrl != null) {
    		return blockedUrl;
    	}
        return url;
    }

    public String getLoadedUrl() {

        return ((webView == null) ? (null) : (webView.getUrl()));
    }
    
    @Override
    protected String getTabTitle() {
        return pageTitle;
    }
    
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return pageTitle;
    }

    public String getUrl() {
        if (url == null) {
            return null;
        }
        // For the warning and error pages, the address text, which holds the real page, is
        // returned instead of the about: name.
        if (!"about:warning".equals(url) && !"about:error".equals(url)) {
            return url;
        } else {
            return addressText.getText().toString();
        }
    }

    public String getWebPageTitle() {
        return pageTitle;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    public void hideFindDialog() {
        if (findDialog != null) {
            findDialog.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideRatingNotification() {

        messageHandler.sendEmptyMessage(3);
    }

    public boolean isCustomViewShowed() {
        if (customViewHolder != null)
            return customViewHolder.getVisibility() == View.VISIBLE ? true : false;
        else
            SentryLogcatAdapter.e("NSB", "mCustomViewContainer == null, may call" +
                        " this method before onCreateView");
        return false;
    }

    @Override
    public boolean isFooterShowing() {

        // Without a WebView the footer counts as showing.
        return ((webView != null) ? (webView.isFooterShowing()) : (true));
    }
    
    /**
     * @return True iff the webview is currently loading a page.
     */
    public boolean isInLoad() {
        return loading;
    }
    
    public boolean isPageBlocked() {
        if (webView == null) {
            return false;
        }
        return BlockedPageList.getInstance().isPageBlocked(webView.getUrl());
    }

    @Override
    public void loadUrl(String url) {
        openUrlByHandler(url);
    }

    @Override
    public void loadUrlByGuid(String url, String guid) {
        Log.d("NSB", "enter loadUrlByGuid " + guid); 
        // When a web page is still loading, the guid's URL opens in a new tab. Otherwise it loads
        // here through urlHandler, and the guid is stored for the extension.
        if (loading && !this.url.startsWith("about:")) {
        	Commander.sendNewTabIntent(getActivity(), url, guid,
                    BaseHostActivity.getHostClass());
        } else {
            Message msg = urlHandler.obtainMessage(0, 0, 0, url);
            mLoginGuid = guid;
            urlHandler.sendMessage(msg);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null)
            return;
        switch (requestCode) {
            // Results 45 and 46 need the extension. Results with code 0 carry tap coordinates,
            // which in embedded mode are checked against the magic button, and a login result of 2
            // shows the password error toast.
            case 45: // login notification
                if (browserImpl != null) {
                    if (resultCode == 0 && data != null) {
                        float x = data.getFloatExtra("x", 0.0f);
                        float y = data.getFloatExtra("y", 0.0f);
                        if (sIsEmbedded) {
                            ((BaseHostActivity) getActivity()).checkIfMagicButtonClicked(
                                    x, y);
                        }
                    }

                    int retcode = browserImpl
                            .onLoginNotificationReturned(resultCode, data);

                    if (retcode == 2)
                        Toast.makeText(getActivity(),
                                R.string.vault_password_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case 46: // identity notification
                if (browserImpl != null) {
                    if (resultCode == 0 && data != null) {
                        float x = data.getFloatExtra("x", 0.0f);
                        float y = data.getFloatExtra("y", 0.0f);
                        if (sIsEmbedded) {
                            ((BaseHostActivity) getActivity()).checkIfMagicButtonClicked(x,
                                    y);
                        }
                    }

                    browserImpl.onIdentityNotificationReturned(resultCode, data);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes that arrive while the fragment is not added are ignored. Otherwise the padding
        // and footer logo are recomputed for the new orientation.
        if (isAdded()){
            applyOrientation(newConfig);
            updateFooterLogo(webView.getUrl());
        }
    }

    private void applyOrientation(Configuration newConfig) {
        int orientation = newConfig.orientation;
        
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape always uses the editing padding, and portrait uses adjustForPortrait's
            // conditions. Other orientation values change nothing.
            adjustTitleBarPadding();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustForPortrait();
        }
    }
    
    public void showFindDialog() {
        if (findDialog != null) {
            findDialog.setVisibility(View.VISIBLE);
            // The find dialog opens with an empty query passed to findAll.
            findDialog.findAll("");
        }
    }

    public void showFloatTitleBar() {
        if (getActivity() == null) {
            SentryLogcatAdapter.e("NSB", "can not show showFloatTitleBar, fragment unattached");
            return;
        }
        Log.v("WebFragment", "papare show FloatTitleBar");

        // Needs an attached activity. It reapplies the https styling to the address for url.
        setHttpsSpan(url);
    }

    @Override
    public void stopLoadURL() {
        stop();
    }

    @Override
    public void togglePrivateBrowsing() {
        // A private tab ends private browsing and clears the WebView app cache. A normal tab
        // starts it directly when the user chose to skip the message, or shows the confirm dialog
        // otherwise.
        if (isPrivate) {
            Commander.sendEndPrivateBrowsingIntent(getActivity(),
                    BaseHostActivity.getHostClass());
            Utils.clearWebViewAppCache(getActivity());
            Log.d("NSB", "end private browsing start");
        } else {
            if (ConfigurationManager.getInstance()
                    .getSkipPrivateBrowsingMessage()) {
                Commander.sendStartPrivateBrowsingIntent(getActivity(),
                        BaseHostActivity.getHostClass());
            } else {
                PrivateBrowsingConfirmDialog
                        .showConfirmDialog(getFragmentManager());
            }
        }
    }

    public void unBlockPage() {
        if (webView == null) {
            return;
        }
        // The current address is taken off the block list and loaded again with a confirmation
        // toast.
        BlockedPageList.getInstance().unblockPage(webView.getUrl());
        Log.i("NSB", webView.getUrl() + " is unblocked.");
        loadUrlInWebView(webView.getUrl());
        Toast.makeText(getActivity(),
                getString(R.string.page_unblock), Toast.LENGTH_LONG)
                .show();
    }

	public void updateOpenTabCount() {
        if (titleBarTabCountText != null) {
        	// Shows the number of tabs BaseTabManager holds. It is refreshed on every resume, and
        	// does nothing before initViews.
        	int tabCounter = BaseTabManager.getInstance().size();
            titleBarTabCountText.setText(String.valueOf(tabCounter));
        }
        
    }

    protected void updateUI() {
        // Update the forward and back button
        if (webView != null) {
            if (webView.canGoForward()) {
                forwardIcon.setEnabled(true);
            } else {
                forwardIcon.setEnabled(false);
            }

            if (webView.canGoBack()) {
                backIcon.setEnabled(true);
            } else {
                backIcon.setEnabled(false);
            }
        }
    }
    
    @Override
    public void updateWrsNotification(WRSClientResponse wrsResp) {
    	// Older queued what 7 messages are removed first, so only the newest rating is displayed.
    	Message msg = messageHandler.obtainMessage(7);
        msg.obj = wrsResp;
        messageHandler.removeMessages(7);
        messageHandler.sendMessage(msg);
    }
    
    /**
     * Confirms the start of private browsing. The checkbox state is saved as the skip preference
     * when OK is pressed, so togglePrivateBrowsing can skip the dialog next time.
     */
    public static class PrivateBrowsingConfirmDialog extends DialogFragment {
        private CheckBox checkBox;

        private DialogInterface.OnClickListener confirmListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfigurationManager.getInstance().setSkipPrivateBrowsingMessage(
                            checkBox.isChecked());
                    Commander.sendStartPrivateBrowsingIntent(getActivity(),
                            BaseHostActivity.getHostClass());
                }
            };

        private static void showDialog(FragmentManager fm) {
            // Any dialog already shown under the same tag is removed in the same transaction, so
            // repeated requests leave only one dialog. addToBackStack lets Back dismiss it.
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("private_browsing_start_dialog");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.addToBackStack(null);

            // Create and show the dialog.
            new PrivateBrowsingConfirmDialog().show(transaction, "private_browsing_start_dialog");
        }

        static void showConfirmDialog(FragmentManager fm) {
            showDialog(fm);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.phone_private_confirm_dialog, null);
            checkBox = (CheckBox) view.findViewById(R.id.private_confirm_dialog_checkbox);
            return new AlertDialog.Builder(getActivity()).setTitle(
                    getString(R.string.pb_confirm_start)).setIcon(
                    R.drawable.ic_toolbar_private_browsing_on).setView(view)
                            .setCancelable(true).setPositiveButton(R.string.ok,
                            confirmListener).setNegativeButton(R.string.pb_confirm_cancel,
                            null).create();
        }
    }

    public void setCustomMenu(final View view, int flags) {
        // The menu helper is created on first use, which needs an attached activity. The anchor
        // view is marked selected while the menu is showing.
        if (mCustomMenu == null) {
            if (getActivity() == null)
                return;
            mCustomMenu = new CustomMenuHelper((BaseHostActivity) getActivity(), getActivity().getLayoutInflater());
        }
        mCustomMenu.showCustomMenu(view, flags, true);
        if (view != null)
            view.setSelected(mCustomMenu.isMenuShowing() ? true : false);
    }

	@Override
	public void setWrsReponse(WRSClientResponse wrsResponse) {
		// Stores the response for onFinalPageLoadCompleted, which displays it once the rating
		// request has finished.
		this.wrsResponse = wrsResponse;
	}
}
