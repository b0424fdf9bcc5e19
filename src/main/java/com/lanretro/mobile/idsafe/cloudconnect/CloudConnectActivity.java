/*
 * Hosts the web sign-in in a WebView and leaves the decisions to CloudConnectViewModel. The
 * WebViewClient forwards page starts, finishes, navigations and SSL, HTTP and resubmission errors
 * to it. The activity draws each published UIState and reacts to the one-off Events. A
 * CC_FLOW_SUCCESS event runs NALoginTask, a TRUE result in updateExtendSessionResult runs
 * CheckVaultTask, and its result ends the activity with RESULT_OK. Every other event and any
 * failure ends it with RESULT_CANCELED.
 */
package com.lanretro.mobile.idsafe.cloudconnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lanretro.javascriptbridge.JavaScriptBridge;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ui.tasks.CheckVaultTask;
import com.lanretro.mobile.idsafe.ui.tasks.NALoginTask;

import java.util.List;

/**
 * The web sign-in (cloud connect): shows the sign-in page of the intent's URL in a web view whose
 * page talks to CloudConnectViewModel's JavaScript APIs (they store the tokens). When the page
 * closes the flow with success, the session is extended and the online vault checked; the activity
 * then finishes with RESULT_OK, and with RESULT_CANCELED on any other end.
 */
public class CloudConnectActivity extends AppCompatActivity implements JavaScriptBridge.Listener {

    /**
     * A Boolean extra on the RESULT_OK intent, true only when CheckVaultTask reported TRUE.
     */
    public static final String RESULT_IS_VAULT_EMPTY = "cc_is_vault_empty";

    private CloudConnectViewModel viewModel;
    private WebView webView;
    private JavaScriptBridge javaScriptBridge;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Starts at NONE, so a recreated activity shows the view model's current dialog again instead
     * of treating it as already shown.
     */
    private CloudConnectViewModel.DialogType shownDialogType = CloudConnectViewModel.DialogType.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel outlives configuration changes, so the flow's state survives rotation
        // while the WebView, bridge and dialogs are rebuilt here.
        viewModel = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(CloudConnectViewModel.class);
        viewModel.setWebViewContext(this);

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new CloudConnectWebViewClient());
        // The page stays hidden until a UIState with isBrowserVisible shows it.
        webView.setVisibility(View.INVISIBLE);
        setContentView(webView);
        javaScriptBridge = new JavaScriptBridge(webView, this);

        // LiveData hands its latest value to each new observer, so after rotation the screen is
        // redrawn from the view model's current state.
        viewModel.getUIState().observe(this, this::applyUIState);
        viewModel.getEvent().observe(this, this::onEvent);

        // start runs once per flow, not on each recreation; a missing or different cc_flow extra
        // starts it with false.
        if (savedInstanceState == null) {
            Object flow = getIntent().getSerializableExtra("cc_flow");
            viewModel.start(flow == CloudConnectUtils.CCFlowType.AUTOLOGIN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onActivityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing at destroy would leak their window, so both are dismissed first,
        // and the bridge is torn down before the WebView it wraps.
        dismissProgressDialog();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        javaScriptBridge.destroy();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself; only an event from
        // the view model can end it.
        viewModel.onClosedByUser();
    }

    @Override
    public List<Object> getJavaScriptApiHandlers() {
        return viewModel.getJsApiHandlers();
    }

    /**
     * The page's APIs run only while it is on a domain of the bridge's domain list.
     */
    @Override
    public boolean shouldExecuteJavaScriptApi(String apiName) {
        return viewModel.isDomainAllowed();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        // The guard keeps repeated UIState updates from stacking a second dialog and shows none
        // once finish has been called.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        }
    }

    /**
     * The session extension after the page's success: on success the online vault is checked next.
     */
    public void updateExtendSessionResult(Boolean result, Exception exception) {
        // The exception is not read, and a FALSE or null result counts as failure and cancels.
        if (Boolean.TRUE.equals(result)) {
            showProgressDialog();
            new CheckVaultTask(this).execute();
        } else {
            finishWithResult(RESULT_CANCELED, null);
        }
    }

    public void updateCheckVaultResult(Boolean result, Exception exception) {
        // Finishes with RESULT_OK whatever the check returned; a failed or null check only makes
        // the extra false.
        dismissProgressDialog();
        Intent data = new Intent().putExtra(RESULT_IS_VAULT_EMPTY, Boolean.TRUE.equals(result));
        finishWithResult(RESULT_OK, data);
    }

    private void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    private void onEvent(CloudConnectViewModel.Event event) {
        switch (event) {
            case LAUNCH_BROWSER:
                // The first load uses the intent's URL, while the retry buttons later load
                // viewModel.getUrl().
                webView.loadUrl(getIntent().getStringExtra(CloudConnectUtils.INTENT_CCT_URL_PARAM), viewModel.getHttpHeaders());
                break;
            case CC_FLOW_SUCCESS:
                showProgressDialog();
                new NALoginTask(this, this).execute();
                break;
            default:
                // Every other event ends the activity as cancelled.
                finishWithResult(RESULT_CANCELED, null);
                break;
        }
    }

    private void applyUIState(CloudConnectViewModel.UIState uiState) {
        webView.setVisibility(uiState.isBrowserVisible() ? View.VISIBLE : View.INVISIBLE);
        if (uiState.isLoadingDialogVisible()) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
        CloudConnectViewModel.DialogType dialogType = uiState.getAlertDialog();
        // When the type is unchanged, the dialog on screen is kept, so a state update such as the
        // loading flag changing does not reopen it.
        if (dialogType == shownDialogType) {
            return;
        }
        shownDialogType = dialogType;
        // A different type replaces the old dialog, and NONE only dismisses it.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (dialogType != CloudConnectViewModel.DialogType.NONE) {
            showAlertDialog(dialogType);
        }
    }

    private void showAlertDialog(CloudConnectViewModel.DialogType dialogType) {
        // Not cancelable, so only a button closes it and the view model always learns which one
        // was chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
        switch (dialogType) {
            case SSL_ERROR:
                builder.setMessage(R.string.app_cc_ssl_error)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> viewModel.onSslErrorDialogExit());
                break;
            case FORM_SUBMISSION:
                builder.setMessage(R.string.app_cc_form_resubmission)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> viewModel.onFormSubmissionDialogProceed())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> viewModel.onFormSubmissionDialogNoProceed());
                break;
            case HTTP_ERROR:
                builder.setMessage(R.string.app_cc_page_error)
                        .setPositiveButton(R.string.app_cc_retry, (dialog, which) -> {
                            viewModel.onHttpErrorDialogProceed();
                            // Retry tells the view model first, then reloads its current URL with
                            // the same headers.
                            webView.loadUrl(viewModel.getUrl(), viewModel.getHttpHeaders());
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> viewModel.onHttpErrorDialogNoProceed());
                break;
            // Covers every remaining type, including the no-connection case.
            default:
                builder.setMessage(R.string.no_internet_connection)
                        .setPositiveButton(R.string.app_cc_retry, (dialog, which) -> {
                            viewModel.onNetworkErrorDialogProceed();
                            webView.loadUrl(viewModel.getUrl(), viewModel.getHttpHeaders());
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> viewModel.onNetworkErrorDialogNoProceed());
                break;
        }
        alertDialog = builder.show();
    }

    private class CloudConnectWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            viewModel.onPageLoadStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            viewModel.onPageLoadFinished(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from loading the URL itself.
            return viewModel.shouldOverrideUrlLoading(request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            viewModel.onSslError(handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures reach the view model; a failed image or script on the page
            // is ignored.
            if (request.isForMainFrame()) {
                viewModel.onHttpError(request.getUrl().toString(), error.getErrorCode());
            }
        }

        @Override
        public void onFormResubmission(WebView view, android.os.Message dontResend, android.os.Message resend) {
            // The view model receives resend first and dontResend second, the reverse of the
            // callback's parameter order.
            viewModel.onFormSubmissionError(resend, dontResend);
        }
    }
}
