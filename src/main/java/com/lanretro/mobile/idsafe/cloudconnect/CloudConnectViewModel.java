/*
 * Runs the state and decisions behind an in-app web flow. The hosting screen forwards page-load,
 * HTTP, network, form and SSL callbacks here, and the page calls back through the JSUIAction
 * bridge handlers. All screen state lives in one mutable UIState object: every mutator changes it
 * and then re-posts it through mUIStateLiveData. One-shot outcomes go out through mEvent as nested
 * Event values, and onCloundConnectFlowComplete maps the integer result codes into those values.
 * An AppReadyTimer, started on page load, ends the flow with a timeout unless the page reports
 * readiness first. Alert dialog data is stored on the DialogType enum constants themselves, so it
 * is shared by every instance of this class.
 */
package com.lanretro.mobile.idsafe.cloudconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.collection.ArrayMap;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.javascriptbridge.JavaScriptBridge;
import com.lanretro.javascriptbridge.ctworkaround.CertificateTransparencyWorkaround;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.cloudconnect.actions.JSDeviceInfoAction;
import com.lanretro.mobile.idsafe.cloudconnect.actions.JSLicenseAction;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inside this class the simple name Event means the nested enum, which hides the top-level Event
 * class of the same package, so the integer result codes are always written fully qualified.
 */
public class CloudConnectViewModel extends AndroidViewModel {
    private static final String TAG = "CloudConnectViewModel";

    // http call schemes
    private static final String HTTP = "http://";
    /**
     * Package that launchUrlInCustomTab prefers whenever it is among the Custom Tabs capable
     * browsers.
     */
    private static final String CHROME_PACKAGE_NAME = "com.android.chrome";
    /**
     * A browser package counts as Custom Tabs capable only if it resolves a service for this
     * action.
     */
    private static final String SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";

    // telemetry value for custom tab intent launching
    private static final String TELEMETRY_T_VALUE_FOR_CUSTOM_TAB_INTENT = "39";

    // pref name
    public static final String PREFERENCE_NO_CUSTOM_TAB_INTENT_BROWSER_FOR_NSL_THIRD_PARTY_SIGN_IN = "no_custom_tab_intent_browser_for_nasl_third_party_sign_in";

    // Domains allowed by the bridge domain config
    private List<String> mAllowedDomains;

    // OCR callback
    private JavaScriptBridge.ApiCallback mOcrCallback;

    // certificate transparency workaround
    private CertificateTransparencyWorkaround.Listener mCertificateWorkaroundListener;

    /**
     * Application context taken in the constructor and used for resources and the JS action
     * handlers; the lint suppression covers holding a Context in a ViewModel field.
     */
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    /**
     * Current url displayed in browser
     */
    private String mCurrentUrl;

    /**
     * LiveData for UI state
     */
    private MutableLiveData<UIState> mUIStateLiveData = new MutableLiveData<>();

    /**
     * LiveData for Activity
     */
    private MutableLiveData<Event> mEvent = new MutableLiveData<>();

    /**
     * Context of the web view.
     */
    private Context webViewContext;

    /**
     * UI state data
     */
    private UIState mUIState = new UIState();

    /**
     * If it is auto-login
     */
    private boolean isAutoLogin = false;

    private String mPurchaseChannel = "";

    /**
     * Whether the activity is in foreground or not
     */
    private Boolean mIsForeground = false;

    /**
     * The one timer driven by page loads and set-app-ready; once stopped it stays ready for the
     * life of this view model.
     */
    private AppReadyTimer mAppReadyTimer = new AppReadyTimer();

    public CloudConnectViewModel(Application application) {
        super(application);
        mContext = application.getApplicationContext();
        // Publishes the initial UIState straight away, so an observer gets a value as soon as it
        // subscribes.
        mUIStateLiveData.setValue(mUIState);
    }

    /**
     * Reads the raw resource on every call and parses it as a JSON list of hosts; the result
     * replaces mAllowedDomains in isDomainAllowed.
     */
    private List<String> getAllowedDomains() {
        List<String> allowedDomains = new ArrayList<>();
        InputStream inputStream = mContext.getResources().openRawResource(R.raw.bridge_domain_config_cc);
        try {
            int size = inputStream.available();
            byte[] buffer = new byte[size];

            inputStream.read(buffer);

            String json = new String(buffer, "UTF-8");
            Gson gson = new Gson();
            // Entries are compared by equality with Uri hosts, so they must be bare host names
            // with no scheme or path to ever match.
            return gson.fromJson(json, List.class);
        } catch (IOException e) {
            SentryLogcatAdapter.e(TAG, "IO exception occured: " + e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                SentryLogcatAdapter.e(TAG, "IO exception occurred: " + e);
            }
        }
        // Reached only when reading failed, so an IOException allows no domain at all.
        return allowedDomains;
    }

    /**
     * Null or empty input gives an empty string rather than going through Uri.parse; for other
     * input, getHost may still return null when the url has no authority part.
     */
    private String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return Uri.parse(url).getHost();
    }

    /**
     * Reports an OCR result to the stored bridge callback, if any. A success sends job.result "0"
     * with an empty job.response; any other result code sends job.result "1".
     */
    private void handleOcrScanResult(int resultCode, Intent data) {
        //OCR Callback is null means it is not using OCR, then ignore.
        if (mOcrCallback == null) {
            return;
        }

        JSONObject jsObj = new JSONObject();
        try {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "activation key found, send callback.  ");
                jsObj.put(Constants.JS_KEY_JOB_RESPONSE, "");
                jsObj.put(Constants.JS_KEY_JOB_RESULT, Constants.JS_JOB_SUCCESS);
            } else {
                // With org.json, putting a null value removes the key, so the failure payload
                // carries only job.result.
                jsObj.put(Constants.JS_KEY_JOB_RESPONSE, null);
                jsObj.put(Constants.JS_KEY_JOB_RESULT, Constants.JS_JOB_FAILURE);
            }
        } catch (JSONException exception) {
            //should not happen since we are not using invalid key
            mOcrCallback.onComplete(Constants.JS_RESPONSE_CODE_ERROR, null);
        }

        mOcrCallback.onComplete(Constants.JS_RESPONSE_CODE_OK, jsObj);
    }

    /**
     * Gives a separate timer whose state is independent of mAppReadyTimer, which page loads and
     * set-app-ready keep driving.
     */
    public AppReadyTimer getAppReadyTimerNewInstance() {
        return new AppReadyTimer();
    }

    /**
     * Get LiveData for Activity
     *
     * @return LiveData
     */
    LiveData<Event> getEvent() {
        return mEvent;
    }

    /**
     * Construct headers for HttpRequest
     *
     * @return Headers
     */
    Map<String, String> getHttpHeaders() {
        Map<String, String> headers = new ArrayMap<>();
        String userAgent = CloudConnectUtils.getUserAgent();
        // The same user agent string goes out under both user-agent header names.
        headers.put(Constants.HEADER_X_SYMC_USER_AGENT, userAgent);
        headers.put("X-NLOK-Tenant-ID", IdscProperties.getTenantId());
        headers.put(Constants.HEADER_X_NLOK_USER_AGENT, userAgent);
        // A new trace id is generated on each call, so every request built from these headers
        // carries its own.
        headers.put("X-NLOK-Trace-ID", Utils.generateNLOKTraceID());
        return headers;
    }

    /**
     * Get JavaScript API handlers
     *
     * @return Handlers
     */
    List<Object> getJsApiHandlers() {
        // New handler objects on every call; JSUIAction is an inner class, so its bridge methods
        // act on this view model.
        List<Object> handlers = new ArrayList<>();
        handlers.add(new JSUIAction());
        handlers.add(new JSDeviceInfoAction(mContext));
        handlers.add(new JSLicenseAction(mContext));
        return handlers;
    }

    /**
     * Get LiveData for UI state
     *
     * @return LiveData
     */
    LiveData<UIState> getUIState() {
        return mUIStateLiveData;
    }

    /**
     * Get current url displayed in browser
     *
     * @return Current url
     */
    String getUrl() {
        return mCurrentUrl;
    }

    /**
     * Called from the listener created in onSslError. When isError is true the handler proceeds at
     * once; otherwise the handler and error are stored on SSL_ERROR before the dialog is
     * requested, so onSslErrorDialogExit can read them back. If another dialog is already showing,
     * setAlertDialog drops the request, but the stored values remain.
     */
    void handleCertificateTransparencyWorkaround(boolean isError, SslErrorHandler handler,
                                                 SslError error) {
        if (isError) {
            handler.proceed();
        } else {
            DialogType.setSslHandler(DialogType.SSL_ERROR, handler);
            DialogType.setSslError(DialogType.SSL_ERROR, error);
            setAlertDialog(DialogType.SSL_ERROR);
        }
    }

    Boolean isActivityInForeground() {
        return mIsForeground;
    }

    boolean isDomainAllowed() {
        mAllowedDomains = getAllowedDomains();
        String currentUrlDomain = getHost(getUrl());
        return (mAllowedDomains.contains(currentUrlDomain));
    }

    void launchBrowser() {
        // Observers of getEvent react to LAUNCH_BROWSER; start posts it after making the loading
        // dialog visible.
        mEvent.setValue(Event.LAUNCH_BROWSER);
    }

    /**
     * Needs setWebViewContext to have been called first, because both the package queries and the
     * launch use webViewContext.
     */
    public void launchUrlInCustomTab(String url) {
        Uri targetUri = Uri.parse(url);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // search for browsers supporting Custom Tabs
        Intent actionViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = webViewContext.getPackageManager();
        // MATCH_ALL lists every activity that can view the url, not only the default handler, so
        // all installed browsers are considered.
        List<ResolveInfo> resolveInfoActivityList = packageManager.queryIntentActivities(actionViewIntent, PackageManager.MATCH_ALL);
        List<String> packagesSupportedForCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolveInfoActivityList) {
            String packageName = info.activityInfo.packageName;
            Intent serviceIntent = new Intent(SERVICE_ACTION);
            serviceIntent.setPackage(packageName);
            // A package with several viewing activities is probed, and added, once per activity,
            // so the list may hold duplicates.
            List<ResolveInfo> customTabsResolveInfoList = webViewContext.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (customTabsResolveInfoList != null && !customTabsResolveInfoList.isEmpty()) {
                Log.d(TAG, "Custom tab intent browser found");
                packagesSupportedForCustomTabs.add(packageName);
            }
        }
        // setting the intent to launch if chrome is available, launch chrome
        if (packagesSupportedForCustomTabs.contains(CHROME_PACKAGE_NAME)) {
            customTabsIntent.intent.setPackage(CHROME_PACKAGE_NAME);
        } else {
            // if chrome is not installed launch the first in the list supporting Chrome Custom Tabs
            if (packagesSupportedForCustomTabs.size() == 0) {
                Log.d(TAG, "No browser with custom tab intent to launch 3r party nsl sign in");
                PingImplement.getInstance().sendSeamlessPing(webViewContext, TELEMETRY_T_VALUE_FOR_CUSTOM_TAB_INTENT, "A",
                        PREFERENCE_NO_CUSTOM_TAB_INTENT_BROWSER_FOR_NSL_THIRD_PARTY_SIGN_IN);
                return;
            } else {
                // Falls back to the first capable package in the order the package manager
                // returned.
                customTabsIntent.intent.setPackage(packagesSupportedForCustomTabs.get(0));
            }
        }
        customTabsIntent.launchUrl(webViewContext, targetUri);
    }

    void onActivityPaused() {
        // The foreground flag is what the check-foreground bridge call reports to the page.
        mIsForeground = false;
    }

    void onActivityResumed() {
        mIsForeground = true;
    }

    /**
     * Stops any pending timeout and drops the OCR and certificate listeners before the last event
     * is posted.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        mAppReadyTimer.cancel();
        mOcrCallback = null;
        mCertificateWorkaroundListener = null;
        // Posts CLOSED_BY_USER even when an earlier event already ended the flow.
        onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_USER, "");
    }

    void onClosedByUser() {
        onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_USER, "");
    }

    /**
     * Maps a flow result code onto one Event value. For example, codes 2, 3 and 4 (no proceed, SSL
     * error, user) all become CLOSED_BY_USER, and any code outside the listed cases becomes
     * FINISH_ACTIVITY. errorMsg plays no part in the mapping.
     */
    void onCloundConnectFlowComplete(int result, String errorMsg) {
        switch (result) {
            case com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_SUCCESS:
                mEvent.setValue(Event.CC_FLOW_SUCCESS);
                break;

            case com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_WEBAPP:
                mEvent.setValue(Event.CLOSED_BY_WEB);
                break;

            case com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_NO_PROCEED:
            case com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_SSL_ERROR:
            case com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_USER:
                mEvent.setValue(Event.CLOSED_BY_USER);
                break;
            case com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_WEBAPP_TIMEOUT:
                mEvent.setValue(Event.CLOSED_WEB_APP_TIMEOUT);
                break;

            default:
                mEvent.setValue(Event.FINISH_ACTIVITY);
                break;
        }
    }

    void onFormSubmissionDialogNoProceed() {
        // Replies through the Message stored by onFormSubmissionError, taken from whichever dialog
        // is current, and clears the dialog only after the reply is sent.
        DialogType.getNoSendForm(UIState.getDialogType(mUIState)).sendToTarget();
        setAlertDialog(DialogType.NONE);
    }

    void onFormSubmissionDialogProceed() {
        DialogType.getSendForm(UIState.getDialogType(mUIState)).sendToTarget();
        setAlertDialog(DialogType.NONE);
    }

    /**
     * Stores both reply messages on FORM_SUBMISSION before asking for the dialog; if another
     * dialog is showing, the request is dropped but the messages stay stored.
     */
    void onFormSubmissionError(Message sendForm, Message noSendForm) {
        DialogType.setSendForm(DialogType.FORM_SUBMISSION, sendForm);
        DialogType.setNoSendForm(DialogType.FORM_SUBMISSION, noSendForm);
        setAlertDialog(DialogType.FORM_SUBMISSION);
    }

    /**
     * The url and code are stored on HTTP_ERROR first, so the dialog's proceed and no-proceed
     * paths can read them.
     */
    void onHttpError(String failingUrl, int errorCode) {
        DialogType.setFailingUrl(DialogType.HTTP_ERROR, failingUrl);
        DialogType.setHttpErrorCode(DialogType.HTTP_ERROR, errorCode);
        setAlertDialog(DialogType.HTTP_ERROR);
    }

    void onHttpErrorDialogNoProceed() {
        // The error code is read while HTTP_ERROR is still current; after setAlertDialog(NONE),
        // getDialogType returns NONE, whose fields hold none of this data.
        onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_NO_PROCEED,
                String.valueOf(DialogType.getHttpErrorCode(UIState.getDialogType(mUIState))));
        setAlertDialog(DialogType.NONE);
    }

    void onHttpErrorDialogProceed() {
        // Only records the failing url as the current one, so getUrl returns it afterwards;
        // nothing is loaded here.
        setCurrentUrl(DialogType.getFailingUrl(UIState.getDialogType(mUIState)));
        setAlertDialog(DialogType.NONE);
    }

    void onNetworkErrorDialogNoProceed() {
        // Reads the code from whatever dialog is current, before clearing it, in the same order as
        // onHttpErrorDialogNoProceed.
        onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_NO_PROCEED,
                String.valueOf(DialogType.getHttpErrorCode(UIState.getDialogType(mUIState))));
        setAlertDialog(DialogType.NONE);
    }

    void onNetworkErrorDialogProceed() {
        // Like the HTTP case, this only records the url held by the current dialog before clearing
        // it.
        setCurrentUrl(DialogType.getFailingUrl(UIState.getDialogType(mUIState)));
        setAlertDialog(DialogType.NONE);
    }

    void onPageLoadFinished(String url) {
        // Without auto-login, the first finished page stops the timer for good. With auto-login,
        // only set-app-ready or the timeout ends it.
        if (!isAutoLogin) {
            mAppReadyTimer.stop();
        }

        setCurrentUrl(url);
        setProgressPercentage(100);
        // For hosts outside the allowed list, the browser is shown and the loading dialog hidden
        // here; on allowed hosts this is left to the page's show-browser and hide-browser calls.
        if (!isDomainAllowed()) {
            setLoadingDialogVisibility(false);
            setBrowserVisibility(true);
        }
    }

    void onPageLoadStarted(String url) {
        setCurrentUrl(url);
        // Reset to 0 on every start; with onPageLoadFinished setting 100, neither of these values
        // makes isProgressBarVisible true.
        setProgressPercentage(0);
        // Safe to call on each page start, because start returns early while a timer is pending or
        // after the app has been marked ready.
        mAppReadyTimer.start();
    }

    void onProgressDialogChangeByCloudConnect(boolean show) {
        // A show request is always applied, but a hide request only when the browser is visible.
        // For example, show=false while the browser is hidden leaves the loading dialog as it was.
        if (show || mUIState.isBrowserVisible()) {
            setLoadingDialogVisibility(show);
        }
    }

    /**
     * Hands the SSL error to a background certificate transparency check and acts on its result in
     * handleCertificateTransparencyWorkaround.
     */
    void onSslError(final SslErrorHandler handler,
                    final SslError error) {
        //onSslError might be called many times, the listener is only created once here
        if (mCertificateWorkaroundListener != null)
            return;

        mCertificateWorkaroundListener = new CertificateTransparencyWorkaround.Listener() {
            @Override
            public void onComplete(boolean isError) {
                // Cleared before handling, so the next SSL error can start a fresh check.
                mCertificateWorkaroundListener = null;
                handleCertificateTransparencyWorkaround(isError, handler, error);
            }
        };

        CertificateTransparencyWorkaround ctWorkAround = new CertificateTransparencyWorkaround(
                mCertificateWorkaroundListener);
        // The check runs on the shared AsyncTask thread pool instead of the serial default
        // executor.
        ctWorkAround.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, error);
    }

    void onSslErrorDialogExit() {
        // Cancels the stored SSL handler, which stops the load that raised the error.
        DialogType.getSslHandler(UIState.getDialogType(mUIState)).cancel();
        // The error code must be read while SSL_ERROR is still the current dialog, before
        // setAlertDialog(NONE).
        int errorCode = DialogType.getSslError(UIState.getDialogType(mUIState)).getPrimaryError();
        setAlertDialog(DialogType.NONE);
        onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_SSL_ERROR,
                String.valueOf(errorCode));
    }

    /**
     * Only one dialog at a time: a new dialog is ignored while another is showing, and NONE is
     * always accepted. For example, with HTTP_ERROR showing, a request for SSL_ERROR does nothing.
     */
    void setAlertDialog(DialogType dialogType) {
        DialogType currentDialog = UIState.getDialogType(mUIState);
        if (currentDialog != DialogType.NONE && dialogType != DialogType.NONE) {
            return;
        }

        UIState.setDialogType(mUIState, dialogType);
        // Re-posts the same UIState object, so observers always receive one shared instance rather
        // than a snapshot.
        mUIStateLiveData.setValue(mUIState);
    }

    void setBrowserVisibility(boolean visible) {
        UIState.applyBrowserVisibility(mUIState, visible);
        mUIStateLiveData.setValue(mUIState);
    }

    void setCurrentUrl(String currentUrl) {
        mCurrentUrl = currentUrl;
    }

    void setLoadingDialogVisibility(boolean visible) {
        UIState.applyLoadingDialogVisibility(mUIState, visible);
        mUIStateLiveData.setValue(mUIState);
    }

    void setProgressPercentage(int percentage) {
        UIState.setProgressBarPercentage(mUIState, percentage);
        mUIStateLiveData.setValue(mUIState);
    }

    public void setWebViewContext(Context webViewContext) {
        this.webViewContext = webViewContext;
    }

    /**
     * Records the url and returns false, so the load is never taken over here.
     */
    boolean shouldOverrideUrlLoading(String url) {
        setCurrentUrl(url);
        return false;
    }

    /**
     * Sets the auto-login mode before anything else, because AppReadyTimer.start reads it to
     * choose its timeout.
     */
    void start(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
        setLoadingDialogVisibility(true);
        launchBrowser();
    }

    /**
     * Mutable screen state shared by reference through mUIStateLiveData; its changes go through
     * the static helpers below, which the outer class calls.
     */
    static class UIState {
        /**
         * Current alert dialog displayed above browser
         */
        private DialogType mDialogType = DialogType.NONE;

        /**
         * Current loading dialog visibility
         * Do not direct change of this value. Use mutator #setLoadingDialogVisibility to apply this.
         */
        private boolean mLoadingDialogVisibility;

        /**
         * Hides the loading dialog while the browser is invisible when this is true
         */
        private boolean mHideLoadingDialogWhenBrowserInvisible;

        /**
         * Current browser visibility
         * Do not direct change of this value. Use mutator #setBrowserVisibility to apply this.
         */
        private boolean mBrowserVisibility;

        /**
         * Current progress bar percentage
         * Do not direct change of this value. Use mutator #setProgressPercentage to apply this.
         */
        private int mProgressBarPercentage;

        DialogType getAlertDialog() {
            return mDialogType;
        }

        int getProgressBarPercentage() {
            return mProgressBarPercentage;
        }

        boolean isBrowserVisible() {
            return mBrowserVisibility;
        }

        boolean isLoadingDialogVisible() {
            // Because && binds tighter than ||, this reads as (browser hidden && hide flag) || a
            // dialog is showing. For example, loading on, browser hidden, flag false and no dialog
            // gives visible; any dialog other than NONE hides it.
            boolean forceLoadingDialogInvisible = (!mBrowserVisibility)
                    && mHideLoadingDialogWhenBrowserInvisible || mDialogType != DialogType.NONE;
            return mLoadingDialogVisibility && !forceLoadingDialogInvisible;
        }

        boolean isProgressBarVisible() {
            // Visible only strictly between the bounds: 0 and 100 hide the bar, and 50 shows it.
            return mProgressBarPercentage > 0 && mProgressBarPercentage < 100;
        }

        static void applyBrowserVisibility(UIState uiState, boolean visible) {
            uiState.mBrowserVisibility = visible;
        }

        static void applyLoadingDialogVisibility(UIState uiState, boolean visible) {
            uiState.mLoadingDialogVisibility = visible;
        }

        static void setDialogType(UIState uiState, DialogType DialogType) {
            uiState.mDialogType = DialogType;
        }

        static void setProgressBarPercentage(UIState uiState, int percentage) {
            uiState.mProgressBarPercentage = percentage;
        }

        /**
         * Private, yet the outer class calls it, as Java allows for nested members.
         */
        private static DialogType getDialogType(UIState uiState) {
            return uiState.mDialogType;
        }
    }

    /**
     * Enum for Events with Live Data in CloudConnectViewModel
     */
    enum Event {
        /**
         * Cloud connect flow launches the browser
         */
        LAUNCH_BROWSER,
        /**
         * Finish the activity
         */
        FINISH_ACTIVITY,
        /**
         * Webapp timeout context
         */
        CLOSED_WEB_APP_TIMEOUT,
        /**
         * Cloud connect flow closed by the web app
         */
        CLOSED_BY_WEB,
        /**
         * Cloud connect flow completed successfully
         */
        CC_FLOW_SUCCESS,
        /**
         * Flow closed by user
         */
        CLOSED_BY_USER,
        /**
         * Cloud connect flow not proceeded
         */
        CC_FLOW_NO_PROCEED;
    }

    /**
     * Bridge handlers exposed to the page under the names in each Api annotation; each one answers
     * the page through its callback.
     */
    public class JSUIAction {
        @JavaScriptBridge.Api(names = "check-foreground")
        public void checkForeground(String serio, JSONArray params,
                                    JavaScriptBridge.ApiCallback callback) {
            // Reports the flag set by onActivityResumed and onActivityPaused.
            callback.onComplete(Constants.JS_RESPONSE_CODE_OK, isActivityInForeground());
        }

        @JavaScriptBridge.Api(names = "close-browser")
        public void closeBrowser(String serio, JSONArray params, JavaScriptBridge.ApiCallback callback) {
            try {
                String errorMsg = params.getString(0);
                // An empty first parameter, or "0", counts as success; any other text ends the
                // flow as closed by the web app.
                if (TextUtils.isEmpty(errorMsg) || Constants.JS_JOB_SUCCESS.equals(errorMsg)) {
                    onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_SUCCESS, errorMsg);
                } else {
                    onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_WEBAPP, errorMsg);
                }
            } catch (JSONException e) {
                SentryLogcatAdapter.e(TAG, "close-browser : invalid parameters");
                // Thrown when the first parameter is missing, which is treated as the web app
                // closing the flow.
                onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_WEBAPP, "Invalid params");
            }
            // The page always gets OK, whatever the outcome.
            callback.onComplete(Constants.JS_RESPONSE_CODE_OK, null);
        }

        @JavaScriptBridge.Api(names = "dismiss-progress")
        public void dismissBrowserProgress(String serio, JSONArray params,
                                           JavaScriptBridge.ApiCallback callback) {
            onProgressDialogChangeByCloudConnect(false);
            callback.onComplete(Constants.JS_RESPONSE_CODE_OK, null);
        }

        @JavaScriptBridge.Api(names = "hide-browser")
        public void hideBrowser(String serio, JSONArray params, JavaScriptBridge.ApiCallback callback) {
            Log.d(TAG, "hideBrowser is called");
            setBrowserVisibility(false);
            setLoadingDialogVisibility(true);
            callback.onComplete(Constants.JS_RESPONSE_CODE_OK, null);
        }

        @JavaScriptBridge.Api(names = "launch-uri")
        public void launchUri(String serio, JSONArray params, JavaScriptBridge.ApiCallback callback) {
            if (params == null) {
                // Null params return without ever calling back.
                return;
            }
            try {
                String url = params.getString(0);
                if (url != null && !url.isEmpty()) {
                    // launch intent if link is allowed
                    if (isDomainAllowed()) {
                        launchUrlInCustomTab(url);
                    }
                }
            } catch (JSONException jsException) {
                SentryLogcatAdapter.e(TAG, "Exception: " + jsException.getMessage());
            }
            callback.onComplete(Constants.JS_RESPONSE_CODE_OK, null);
        }

        @JavaScriptBridge.Api(names = "set-app-ready")
        public void setAppReady(String serio, JSONArray params, JavaScriptBridge.ApiCallback callback) {
            // Marks the timer ready and cancels it, so later page loads never restart it.
            mAppReadyTimer.stop();
            callback.onComplete(Constants.JS_RESPONSE_CODE_OK, null);
        }

        @JavaScriptBridge.Api(names = "show-browser")
        public void showBrowser(String serio, JSONArray params, JavaScriptBridge.ApiCallback callback) {
            Log.d(TAG, "showBrowser is called");
            setBrowserVisibility(true);
            setLoadingDialogVisibility(false);
            callback.onComplete(Constants.JS_RESPONSE_CODE_OK, null);
        }

        @JavaScriptBridge.Api(names = "show-progress")
        public void showBrowserProgress(String serio, JSONArray params,
                                        JavaScriptBridge.ApiCallback callback) {
            try {
                // A missing or non-boolean first parameter ends in an error response and leaves
                // the loading dialog unchanged.
                onProgressDialogChangeByCloudConnect(params.getBoolean(0));
                callback.onComplete(Constants.JS_RESPONSE_CODE_OK, null);
            } catch (JSONException exception) {
                callback.onComplete(Constants.JS_RESPONSE_CODE_ERROR, null);
            }
        }

    }
    /**
     * Ends the flow with a timeout if the page has not reported readiness in time; it uses the
     * outer isAutoLogin and onCloundConnectFlowComplete.
     */
    class AppReadyTimer {

        private Timer mWaitAppReadyTimer;

        private boolean mIsAppReady;

        void cancel() {
            if (mWaitAppReadyTimer == null) {
                return;
            }
            mWaitAppReadyTimer.cancel();
            mWaitAppReadyTimer = null;
        }

        void start() {
            int timeout;
            if (isAutoLogin) {
                // 60 × 1000 = 60000 ms with auto-login, and 180 × 1000 = 180000 ms otherwise.
                timeout = 60 * 1000;//1 min
            } else {
                timeout = 180 * 1000;//3 min
            }

            // Once ready, or while a timer is pending, a start request does nothing, so repeated
            // page starts never reset the countdown.
            if (mIsAppReady || mWaitAppReadyTimer != null) {
                return;
            }

            mWaitAppReadyTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread is not the main thread, so the flow result is posted to the
                    // main looper, where LiveData.setValue must be called.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onCloundConnectFlowComplete(com.lanretro.mobile.idsafe.cloudconnect.Event.CC_FLOW_RESULT_TERMINATED_BY_WEBAPP_TIMEOUT, "");
                            // This unqualified cancel() resolves to the enclosing TimerTask's own
                            // cancel, not AppReadyTimer.cancel, so mWaitAppReadyTimer stays set
                            // after the timeout.
                            cancel();
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            };

            mWaitAppReadyTimer.schedule(task, timeout);
        }

        void stop() {
            // The ready flag is set first; it is never reset, so start stays a no-op from then on.
            mIsAppReady = true;
            cancel();
        }

    }

    /**
     * Enum for AlertDialogs in activity
     */
    enum DialogType {
        /**
         * no AlertDialog
         */
        NONE,
        /**
         * Network connection error
         */
        NETWORK_ERROR,
        /**
         * Http error code
         */
        HTTP_ERROR,
        /**
         * Form submission error
         */
        FORM_SUBMISSION,
        /**
         * SSL error
         */
        SSL_ERROR;
        /**
         * Failing url
         */
        private String mFailingUrl;

        /**
         * Http error code
         */
        private int mHttpErrorCode;

        /**
         * Failed form data
         */
        private Message mNoSendForm, mSendForm;

        /**
         * SSL error data
         */
        private SslError mSslError;
        /**
         * Enum constants exist once per class loader, so data set on a constant is shared by every
         * view model and stays until it is overwritten.
         */
        private SslErrorHandler mSslHandler;

        /**
         * Static accessors take the constant explicitly; callers pass UIState's current dialog, so
         * they read the fields of whichever dialog is showing.
         */
        private static String getFailingUrl(DialogType dialogType) {
            return dialogType.mFailingUrl;
        }

        private static int getHttpErrorCode(DialogType dialogType) {
            return dialogType.mHttpErrorCode;
        }

        private static Message getNoSendForm(DialogType dialogType) {
            return dialogType.mNoSendForm;
        }

        private static Message getSendForm(DialogType dialogType) {
            return dialogType.mSendForm;
        }

        private static SslError getSslError(DialogType dialogType) {
            return dialogType.mSslError;
        }

        private static SslErrorHandler getSslHandler(DialogType dialogType) {
            return dialogType.mSslHandler;
        }

        private static void setFailingUrl(DialogType dialogType, String failingUrl) {
            dialogType.mFailingUrl = failingUrl;
        }

        private static void setHttpErrorCode(DialogType dialogType, int errorCode) {
            dialogType.mHttpErrorCode = errorCode;
        }

        private static void setNoSendForm(DialogType dialogType, Message noSendForm) {
            dialogType.mNoSendForm = noSendForm;
        }

        private static void setSendForm(DialogType dialogType, Message sendForm) {
            dialogType.mSendForm = sendForm;
        }

        private static void setSslError(DialogType dialogType, SslError error) {
            dialogType.mSslError = error;
        }

        /**
         * Unlike the other setters this one is not private, though it works the same way.
         */
        static void setSslHandler(DialogType dialogType, SslErrorHandler handler) {
            dialogType.mSslHandler = handler;
        }
    }
}
