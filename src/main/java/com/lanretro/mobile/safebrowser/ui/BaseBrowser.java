/*
 * Base fragment for browser tabs: it sets up each WebView, dims the page while the address bar is
 * edited, turns new-window requests into tabs through BaseTabManager, runs site-rating (WRS)
 * lookups and drives the geolocation permission flow. onAttach must run first, because it casts
 * the host activity to BrowserListener, and getCache and isFragmentShowing call that listener.
 * Location requests pass from checkAndShowLocationPrompt, through a runtime permission request
 * when needed, into promptLocationPermission. Each site's choice is stored in the "location_pref"
 * preferences, keyed by the request URL string. Subclasses supply the WebView, URL loading, rating
 * display and private-mode behaviour through the abstract methods.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.PermissionUtils;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.download.DownloadHandler;
import com.lanretro.mobile.safebrowser.welcome.Command;
import com.lanretro.mobile.wrsc.WRSClientResponse;
import com.lanretro.mobile.wrsc.WRSWorkAsyncTask;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Base class for BrowserImpl class. It contains content need by all the Browser
 * variations.
 * <p>
 * ex:
 * URL Execution,configuration changes,overriding common activity methods
 */
public abstract class BaseBrowser extends Fragment implements WRSWorkAsyncTask.RatingListener {
    /**
     * Constants
     */
    public static final String WEBPAGE_TITLE = "WEBPAGE_TITLE";
    public static final int LOGIN_ASSISTANT_ACTIVITY_REQUEST_CODE = 45;
    public static final String MATCHED_AUTOFILL_LOGIN_ITEMS = "MATCHED_AUTOFILL_LOGIN_ITEMS";
    public static final String USER_SELECTED_LOGIN_ITEM = "USER_SELECTED_LOGIN_ITEM";


    /**
     * Item id for the context-menu entry that copies a link's address.
     */
    protected static final int CONTEXT_COPY_LINK_ADDRESS = 2;

    protected static final int CONTEXT_OPEN_IN_NEW_TAB = 3;

    protected static final int PAGE_COMMIT_THRESHOLD = 30;
    /**
     * Used as Message.what in copyHrefLink, so the caller's handler can tell the href reply apart
     * from its other messages.
     */
    protected static final int MSG_HANDLER_COPY_LINK_ADDRESS = 8;

    /**
     * Matched in onRequestPermissionsResult against the request code of the fine-location
     * permission request.
     */
    public static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE = 3;
    protected static final int MSG_HANDLER_WRS_NOTIFICATION_HIDE = 3;
    protected static final int MSG_HANDLER_WRS_NOTIFICATION_SHOW = 7;

    /**
     * UI Elements
     */
    protected ImageButton mEmbbedTitleBarAddrEditClearText;
    protected EditText mEmbbedAddressEditText;
    protected View mAddressEditShadowView;
    protected BaseMenu mCustomMenu;
    protected CopyAndPasteToolbar mCopyPasteBar;

    /**
     * Flag for editing address bar.
     */
    protected boolean mIsEditAddress;
    /**
     * Static, so every tab shares it. It is refreshed from the configuration on each onAttach and
     * read in onResume.
     */
    protected static boolean sIsEmbedded = false;
    /**
     * Flag if WebApp was autofilled.
     */
    private boolean autofilled = false;
    private boolean autofillPending = false;

    protected boolean bLoginsAvailable = false;
    protected boolean bIdentitiesAvailable = false;
    protected boolean bIsVideoFullScreen = false;

    protected BrowserListener browserListenerActivity;
    protected BrowserExtension browserImpl;

    protected String mLoginGuid;
    /**
     * Holds at most one rating task; requestWRS replaces it, and isWRSRequestFinished inspects it.
     */
    private WRSWorkAsyncTask wrsTask;

    /**
     * Tracked so that showAlert can dismiss the previous alert before opening a new one.
     */
    private AlertDialog alertDialog;

    /**
     * Set only by showRatingNotificationWhenAvailable; subclasses read it through
     * shouldForceShowRatingNotification.
     */
    private boolean forceShowRatingNotification;

    /**
     * Filled only when the location permission must be requested first, so the prompt can resume
     * once it is granted. A second request made before the result arrives overwrites both values.
     */
    private String pendingLocationOrigin;
    private GeolocationPermissions.Callback pendingLocationCallback;

    /**
     * Listener to be informed to the request of entering private mode.
     */
    protected View.OnClickListener privateModeListener = new View.OnClickListener() {
        // Builds a new confirmation dialog on each click. Only the Yes button calls
        // togglePrivateBrowsing; No just dismisses the dialog.
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.private_browsing_question).setCancelable(true)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            togglePrivateBrowsing();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /*
     * copy hyper link
     */
    protected void copyHrefLink(WebView webview, Handler handler) {
        // The WebView fills the message with the focused node's href data and delivers it to the
        // given handler asynchronously, tagged with MSG_HANDLER_COPY_LINK_ADDRESS.
        webview.requestFocusNodeHref(handler
                .obtainMessage(MSG_HANDLER_COPY_LINK_ADDRESS, 0, 0));
    }

    @Override
    public void onRatingTaskError(WRSWorkAsyncTask.ResponseError error) {
        // The rating callback can arrive after the fragment has lost its activity or WebView, so
        // nothing is shown in that case.
        if (getActivity() != null && getWebView() != null) {
            // Only THRESHOLD_EXCEED gives feedback; any other error is ignored here.
            if (error == WRSWorkAsyncTask.ResponseError.THRESHOLD_EXCEED) {
                Toast.makeText(getActivity(), getString(R.string.wrs_call_exceeds_threshold), Toast.LENGTH_LONG)
                        .show();
            }

        }
    }

    protected void registEvent() {
        mAddressEditShadowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the dimmed shadow ends address editing, but only while mIsEditAddress
                // is set.
                if (mIsEditAddress) {
                    hideTitleBarAddressEdit();
                }
                // Returning false leaves the touch unconsumed, so the shadow view's normal touch
                // handling still runs.
                return false;
            }
        });
    }

    /*
    show dim background
     */
    public void showDimBackground() {
        // Does nothing if the shadow view has not been assigned yet.
        if (mAddressEditShadowView != null) {
            mAddressEditShadowView.setVisibility(View.VISIBLE);
        }
    }

    /*
    hide dim background
     */
    public void hideDimBackground() {
        mAddressEditShadowView.setVisibility(View.GONE);
    }

    /*
    hide dim background
     */
    protected void hideTitleBarAddressEdit() {
        hideDimBackground();
    }

    /*
    show google style address edit
     */
    protected void showTitleBarAddressEdit() {

        showDimBackground();
        // The clear button appears only when the address field holds text. For example, "" hides
        // it and "a" shows it.
        if (TextUtils.isEmpty(mEmbbedAddressEditText.getText().toString())) {
            mEmbbedTitleBarAddrEditClearText.setVisibility(View.GONE);
        } else {
            mEmbbedTitleBarAddrEditClearText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Activate the search/magic button to indicate
     * the autofill feature is available in this webpage.
     */
    public void setMagicButtonGlow() {
        ((BaseHostActivity) getActivity()).setMagicButtonGlow();
    }

    /**
     * Initialize WAXEngine
     */
    public void initWaxEngine(WebView gpWebView) {
        // WAX is skipped when no extension is set, so setBrowserExtensionImpl has to be called
        // before initWebView for the engine to start on this WebView.
        if (browserImpl != null) {
            Log.d("BaseBrowser", "initializing wax engine== " + browserImpl + ", webview==" + gpWebView);
            this.browserImpl.initWaxEngine(this, gpWebView);
        }
    }

    /**
     * Defines WebView settings and initializes WAX
     * @param webView            WebView.
     * @param cache              Flag, if cache and database are disabled.
     */
    protected void initWebView(WebView webView, boolean cache) {

        webView.setFocusable(true);
        webView.setLongClickable(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Set WebView settings.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(false);

        // Zoom configurations
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport together with overview mode lays pages out at their declared width and
        // zooms out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        // Enable file and contents access
        webView.getSettings().setAllowFileAccess(true);
        // Lets pages load file: and content: URLs from inside the WebView.
        webView.getSettings().setAllowContentAccess(true);

        // enable the geolocation from config file.
        if (ConfigurationManager.getInstance().getLocationEnable()) {
            // set geolocation enabled and grant access to geolocation requests.
            webView.getSettings().setGeolocationEnabled(true);
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                webView.getSettings().setGeolocationDatabasePath(getActivity().getExternalCacheDir().getPath());
            }
        } else {
            // set geolocation disabled and prevents access to geolocation requests, if not allowed.
            webView.getSettings().setGeolocationEnabled(false);
        }

        // Do not save form data or password
        webView.getSettings().setSaveFormData(false);
        // Together with the previous line, this keeps the WebView from storing form entries or
        // passwords.
        webView.getSettings().setSavePassword(false);

        // Download requests from pages are handed to DownloadHandler, bound to the host activity.
        webView.setDownloadListener(new DownloadHandler(getActivity()));
        // Built-in zoom stays active through pinch gestures while the on-screen zoom buttons are
        // hidden.
        webView.getSettings().setDisplayZoomControls(false);
        // Discards any SSL-error decisions this WebView remembered, so each certificate problem is
        // raised again.
        webView.clearSslPreferences();
        // Default caching is set first. When the flag is true it is overridden, so cache=true
        // gives LOAD_NO_CACHE with the database off, and cache=false keeps LOAD_DEFAULT.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (cache) {
            webView.getSettings().setDatabaseEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setDatabaseEnabled(false);
        }
        // In compatibility mode the WebView may allow some insecure content on secure pages,
        // following the behaviour of common browsers instead of blocking all of it.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Initializing WAX
        Log.d("BaseBrowser", "Calling  WAX initialization ...... " + browserImpl);
        // Runs after all settings are applied, so the engine receives a fully configured WebView.
        initWaxEngine(webView);

        // Mode 0 is Context.MODE_PRIVATE, so favicons are stored in an app-private "icons"
        // directory.
        String iconDBPath = getActivity().getDir("icons", 0).getPath();
        WebIconDatabase.getInstance().open(iconDBPath);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check and change the glow status of the search/magic button
        // depending on the url.
        if (sIsEmbedded == true) {
            // The glow is re-evaluated on every resume, but only in embedded mode.
            setMagicButtonGlow();
        }
    }

    /**
     * Implementation of Fragment methods
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Read before the cast, so the flag is current even if the cast then fails.
        sIsEmbedded = ConfigurationManager.getInstance().isBrowserEmbedded();
        try {
            // The host must implement BrowserListener. Otherwise the error is logged and a new
            // ClassCastException is thrown, which aborts the attach.
            browserListenerActivity = (BrowserListener) activity;
        } catch (ClassCastException classCastException) {
            SentryLogcatAdapter.e("BaseBrowser",
                    "onAttach - " + activity.toString() + " must implement BrowserListener", classCastException);
            throw new ClassCastException(activity.toString() + " must implement BrowserListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Opens the requested window in a new tab, or shows an alert when no more tabs can be added.
     */
    protected boolean onCreateNewWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // When the tab limit is reached, an alert is shown and true is returned, so the request
        // counts as handled although no tab is created and resultMsg is never sent.
        if (!BaseTabManager.getInstance().canAddTab()) {
            showAlert(getString(R.string.no_more_tabs_title), getString(R.string.no_more_tabs_message));
            return true;
        }
        Log.d("BaseBrowser", "Creating new tab...");
        BaseTabManager tabManager = BaseTabManager.getInstance();
        // The new tab is built with resultMsg as its WebView transport, so the window requested by
        // the page is delivered into that tab.
        tabManager.newBuilder(false).setWebViewTransport(resultMsg).hideFloatBar().createTab();
        // Switches the display to the tab the manager reports as active after creation.
        tabManager.activeTab(tabManager.getActiveTabTag());
        // True tells the WebView that the host has taken over creating the new window.
        return true;
    }

    public abstract String getCurrentUrl();

    @Override
    public void onPause() {
        super.onPause();
    }

    protected abstract String getTabTitle();

    /**
     * Checks if footer view is currently displayed.
     *
     * @return true if footer view is displayed
     */
    public abstract boolean isFooterShowing();

    public abstract void pauseFragment();

    public abstract void pauseWebView();

    public abstract void resumeWebView();

    public abstract void stopLoadURL();

    protected void showRatingNotificationWhenAvailable(boolean forceShowRatingNotification) {
        // Only stores the flag; nothing is displayed here.
        this.forceShowRatingNotification = forceShowRatingNotification;
    }

    public abstract void updateWrsNotification(WRSClientResponse response);

    public abstract void setWrsReponse(WRSClientResponse response);

    public abstract void hideRatingNotification();

    public abstract void displayWrsRating(WRSClientResponse response);

    public abstract void loadUrl(String url);

    /**
     * Handle site navigation
     *
     * @param url
     * @param guid
     */
    public abstract void loadUrlByGuid(String url, String guid);

    /**
     * Clears the browsing history.
     */
    public abstract void clearHistory();

    /**
     * Returns current webview.
     */
    public abstract WebView getWebView();

    /**
     * Clears the web view cache when at most one tab is open
     * and moves the task to the back.
     */
    public void onExit() {
        // The shared WebView cache is cleared only when at most one tab is open, so any other open
        // tabs keep their cached data.
        if (BaseTabManager.getInstance().size() <= 1) {
            Utils.clearWebViewAppCache(getActivity());
        }
        // Sends the whole task to the background without finishing the activity.
        getActivity().moveTaskToBack(true);
    }

    public abstract void togglePrivateBrowsing();

    /**
     * Returns whether the page was autofilled.
     */
    public boolean isAutofilled() {
        return autofilled;
    }

    public boolean isVideoPlayingFullScreen() {
        return bIsVideoFullScreen;

    }

    public boolean isIdentitiesAvailable() {
        return bIdentitiesAvailable;
    }

    public boolean isLoginAvailable() {
        return bLoginsAvailable;
    }

    public void setIdentitiesAvailable(boolean identityAvailable) {
        bIdentitiesAvailable = identityAvailable;
    }

    public void setLoginsAvailable(boolean loginAvailable) {
        bLoginsAvailable = loginAvailable;
    }


    public Map<String, Object> getCache() {
        // Delegates to the host activity, so it needs onAttach to have run.
        return browserListenerActivity.getCache();
    }

    public Boolean isFragmentShowing() {

        // True only when the host shows the browser and this fragment is the tab manager's active
        // tab.
        return (browserListenerActivity.isBrowserShowing() && isActiveFragment());
    }

    public void dismissCustomMenu() {
        if (mCustomMenu != null && mCustomMenu.isMenuShowing()) {
            mCustomMenu.hide();
        }
    }

    protected void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    protected void showAlert(String title, String body) {
        // Dismisses any earlier alert first, so alertDialog always refers to the latest one. The
        // OK button has no listener and simply closes the dialog.
        dismissAlert();
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(body).setCancelable(true)
                .setPositiveButton(R.string.ok, null).create();
        alertDialog.show();
    }

    public boolean isActiveFragment() {
        // Reference comparison: true only for the fragment instance the tab manager holds as
        // active.
        return this == BaseTabManager.getInstance().getActiveTabFragment();
    }

    public BrowserExtension getBrowserExtension() {
        return this.browserImpl;
    }

    public void setBrowserExtensionImpl(BrowserExtension impl) {
        Log.d("BaseBrowser", "setBrowserExtensionImpl == " + impl);
        this.browserImpl = impl;
    }

    protected boolean isWRSRequestFinished() {
        // False before the first request and while a task is pending or running.
        return wrsTask != null && wrsTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    protected boolean shouldForceShowRatingNotification() {
        return forceShowRatingNotification;
    }

    protected void requestWRS(final WRSWorkAsyncTask.RequestType type, final String url) {
        // An unfinished task is cancelled, interrupting it if it is running, before it is
        // replaced, so only one task is tracked at a time.
        if (wrsTask != null && wrsTask.getStatus() != AsyncTask.Status.FINISHED) {
            wrsTask.cancel(true);
        }
        wrsTask = new WRSWorkAsyncTask();
        // Passes this fragment as the RatingListener, along with the request type and the URL, as
        // the task's parameters.
        wrsTask.execute(type, BaseBrowser.this, url);
    }


    /**
     * check for location permission and location settings. If found enabled then prompt the user to enable location service
     */
    protected void checkAndShowLocationPrompt(final String requestUrl, final GeolocationPermissions.Callback callback) {
        // When the configuration disables location, the site is saved as denied and the WebView is
        // told to deny without retaining the answer.
        final boolean locationEnabled  =ConfigurationManager.getInstance().getLocationEnable();
        if (!locationEnabled){
            updateLocationForSite(requestUrl, false);
            callback.invoke(requestUrl, false, false);
            return;
        }

        //check if permission is granted. If not granted request permission from the user
        if (!(PermissionUtils.getInstance().hasSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))) {
            // The origin and callback wait here until onRequestPermissionsResult grants the
            // permission and calls promptLocationPermission with them.
            pendingLocationOrigin = requestUrl;
            pendingLocationCallback = callback;
            PermissionUtils.getInstance().requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            // With the permission already granted, the flow goes straight to the per-site prompt.
            promptLocationPermission(requestUrl, callback);
        }
    }

    private void promptLocationPermission(String requestUrl, final GeolocationPermissions.Callback callback) {
        //if location permission is available and user is in location enabled page, then prompt the user to enable location service
        if (isFragmentShowing() && ConfigurationManager.getInstance().getLocationEnable()) {
            // A site with no saved entry reads as false, and so does a site saved as denied, so
            // both are prompted again. Only sites saved as allowed skip the dialog.
            boolean previousState = getLocationForSite(requestUrl);
            if (!previousState) {
                String title;
                try {
                    // The title names the host. If the URL cannot be parsed, the full request URL
                    // is used instead.
                    title = String.format(getResources().getString(R.string.enable_location_request), Utils.getHostName(requestUrl));
                } catch (MalformedURLException e) {
                    title = String.format(getResources().getString(R.string.enable_location_request), requestUrl);
                }
                final String origin = requestUrl;
                String button1Title = getResources().getString(R.string.enable_location_allow);
                String button2Title = getResources().getString(R.string.enable_location_deny);

                // Receives the dialog's choice as msg.what and answers the WebView callback with
                // it, persisting each choice through updateLocationForSite.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        // Allow passes retain=true so the WebView keeps the grant, and both deny
                        // cases pass retain=false. Any other message value leaves the callback
                        // unanswered.
                        switch (msg.what) {
                            case 1: {
                                //user enabled location service for this specific site
                                callback.invoke(origin, true, true);
                                //update in db
                                updateLocationForSite(origin, true);
                                break;
                            }
                            case 2: {
                                //user denied location service request
                                callback.invoke(origin, false, false);
                                //update in db
                                updateLocationForSite(origin, false);
                                break;
                            }
                            case 3: {
                                //user denied and asked not to show dialog anymore
                                callback.invoke(origin, false, false);
                                //update in db
                                updateLocationForSite(origin, false);

                                break;
                            }
                        }
                    }
                };
                //setup dialog
                final CustomDialogPopup dialog = new CustomDialogPopup(getActivity(), getWebView(),
                        Command.ENABLELOCATION, title, button1Title, button2Title);
                // The handler is attached before show, so any button press can be reported back.
                dialog.setHandler(handler);
                //show the prompt to the user
                dialog.show();
            } else {
                // resend previous value
                callback.invoke(requestUrl, previousState, true);
            }
        } else {
            //if the fragment is not showing or location is disabled, do not prompt and deny access
            updateLocationForSite(requestUrl, false);
            callback.invoke(requestUrl, false, false);
        }
    }

    protected boolean getLocationForSite(String requestUrl) {
        // Mode 0 is private. Keys are the exact request URL strings, so two different URL strings
        // for the same site are stored separately.
        SharedPreferences locationPreference = getActivity().getSharedPreferences("location_pref", 0);
        return locationPreference.getBoolean(requestUrl, false);
    }

    protected void updateLocationForSite(String requestUrl, boolean value) {
        // When the fragment is detached, nothing is written and the choice is not saved.
        if ( getActivity() != null ) {
            SharedPreferences.Editor edit = getActivity().getSharedPreferences("location_pref", 0).edit();
            edit.putBoolean(requestUrl, value);
            // commit writes synchronously on the calling thread; its success result is ignored.
            edit.commit();
        }
    }

    public void updateLocationDatabaseForWebView(boolean value) {
        // Affects only the WebView this fragment currently returns.
        getWebView().getSettings().setGeolocationEnabled(value);
    }


    /**
     * Handles the result of the location permission request. When granted, the pending
     * location prompt is shown; otherwise the app settings may be offered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for this fragment's location request are handled.
        if (requestCode == ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE) {
            // Granted only when the first permission is fine location and its result is
            // PERMISSION_GRANTED. The prompt then resumes with the origin and callback stored
            // earlier.
            if (permissions.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                promptLocationPermission(pendingLocationOrigin, pendingLocationCallback);
            } else if (permissions.length > 0
                    && !PermissionUtils.getInstance().shouldShowPermissionRationale(getActivity(), permissions[0])) {
                // Permission denied and no rationale can be shown; point the user to the app settings.
                PermissionUtils.getInstance().showAppInfoSettings(this.getActivity(),getResources().getString(R.string.location_permission_enable_alert));
            }
        }
    }
}
