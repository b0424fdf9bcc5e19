/*
 * Shows a web page inside a fragment, with a header title and a cancel button. When the host
 * activity is created, the fragment reads the URL and heading from its arguments, binds the header
 * and WebView from the inflated layout, and then loads the page, so these steps must run in that
 * order. A WebViewClient keeps every link inside the same WebView and shows a progress dialog for
 * each page load. onPause dismisses the dialog and stops loading, and the cancel button and goBack
 * let the host leave the screen or step back through history.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsc.shared.util.Utils;

public class BaseCustomWebView extends Fragment implements View.OnClickListener {
    /**
     * Argument keys that readArguments reads; a caller puts the URL and the header title under
     * them in the fragment's Bundle.
     */
    public static final String CUSTOM_WEBVIEW_URL = "custom_webview_url";
    public static final String CUSTOM_WEBVIEW_HEADING = "custom_webview_heading";
    protected String mShowLink;
    protected String mHeadingForHeader;
    protected View mCustromWebView;
    protected ImageButton mCancel;
    protected TextView mHeader;
    protected WebView mWebView;
    /**
     * Set only for hosts that are not NAHelpActivity, so it stays null there; onClick checks the
     * host type before using it.
     */
    protected SliderbarManager.SliderPanelEventListener mEventListener;
    protected Activity mActivity;
    private ProgressDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // readArguments fills mHeadingForHeader before getLayoutView sets the title, and
        // getLayoutView binds mWebView before loadPage uses it. mCustromWebView is already set,
        // because onCreateView runs before this callback.
        readArguments();
        getLayoutView();
        loadPage();
    }

    private void loadPage() {
        // readArguments has already replaced an empty URL argument with about:blank, so the empty
        // check only catches a missing arguments Bundle, where mShowLink stays null. When the
        // device is offline or there is no link, a toast is shown and the WebView is never set up.
        if (!Utils.isOnline(mActivity) || TextUtils.isEmpty(mShowLink)) {
            Utils.showToast(mActivity, R.string.page_load_error, Toast.LENGTH_LONG);
            return;
        }

        progressDialog = Utils.createProgressDialog(mActivity, getString(R.string.loading), false);
        // The dialog is cancelable so the user can close it while the page keeps loading.
        progressDialog.setCancelable(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded into this same WebView and true is returned, so navigation
                // is never handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown on each page start, including redirects. It is skipped once
                // the activity is finishing, so no dialog is shown over a closing window.
                if (null != progressDialog && (!mActivity.isFinishing())) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (null != progressDialog && (!mActivity.isFinishing())) {
                    progressDialog.dismiss();
                }
            }

        });

        mWebView.loadUrl(mShowLink);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // An NAHelpActivity host supplies only mActivity. Any other host must be both an event
            // listener and an IDSafeBaseHostActivity, and a failed cast is rethrown with the
            // host's name.
            if (activity instanceof NAHelpActivity) {
                mActivity = (NAHelpActivity) activity;
            } else {
                mEventListener = (SliderbarManager.SliderPanelEventListener) activity;
                mActivity = (IDSafeBaseHostActivity) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_cancel_ib:
                // NAHelpActivity hosts have no event listener, so a back press closes the screen
                // there; other hosts receive event 30 instead.
                if (mActivity instanceof NAHelpActivity) {
                    getActivity().onBackPressed();
                } else
                    mEventListener.onEvent(30, null);
                break;
            default:
                break;
        }
    }

    protected void getLayoutView() {
        mCancel = (ImageButton) mCustromWebView.findViewById(R.id.header_cancel_ib);
        mHeader = (TextView) mCustromWebView.findViewById(R.id.header_title_textView);
        mWebView = (WebView) mCustromWebView.findViewById(R.id.custom_webview);

        mHeader.setText(mHeadingForHeader);

        mCancel.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCustromWebView = inflater.inflate(R.layout.custom_webview_inapp, container, false);
        return mCustromWebView;
    }

    private void readArguments() {
        Bundle args = getArguments();
        // With no arguments, both fields stay null. An empty URL becomes about:blank and an empty
        // heading becomes an empty string.
        if (args != null) {
            mShowLink = args.getString(CUSTOM_WEBVIEW_URL);
            if (TextUtils.isEmpty(mShowLink)) {
                mShowLink = "about:blank";
            }
            mHeadingForHeader = args.getString(CUSTOM_WEBVIEW_HEADING);
            if (TextUtils.isEmpty(mHeadingForHeader)) {
                mHeadingForHeader = "";
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog and the page load are both ended on pause, so neither continues while the
        // fragment is off screen; onPageStarted shows the dialog again on the next load.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        if (null != mWebView) {
            mWebView.stopLoading();
        }
    }

    /**
     * Handle webview back navigation
     */
    public boolean goBack() {
        // Returns true only when the WebView had history to go back through, so the caller can
        // fall back to its own back handling when it gets false.
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
