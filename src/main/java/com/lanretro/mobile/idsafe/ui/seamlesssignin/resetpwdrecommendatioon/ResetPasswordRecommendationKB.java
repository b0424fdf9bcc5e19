/*
 * Shows the learn-more web page inside a WebView under a header whose cancel button sends event 30
 * to the host activity. On 7-inch devices an extra cancel-request image does the same.
 * onActivityCreated first finds the views in rootView, which onCreateView stores, and then loads
 * the page only when the device is online. A progress dialog is shown when each page starts and
 * dismissed when it finishes or when the fragment pauses, and links followed inside the page load
 * in the same WebView.
 */
package com.lanretro.mobile.idsafe.ui.seamlesssignin.resetpwdrecommendatioon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanretro.mobile.idsafe.LocaleUtil;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ui.SliderbarManager;
import com.lanretro.mobile.idsc.shared.util.Utils;

@Deprecated
public class ResetPasswordRecommendationKB extends Fragment implements View.OnClickListener {

    private SliderbarManager.SliderPanelEventListener listener;
    private ImageButton headerCancelButton;
    private TextView headerTitleView;
    private Activity activity;
    private ProgressDialog progressDialog;
    private View rootView;
    private WebView webView;

    /**
     * Reads rootView, so it must run after onCreateView. The cancel-request view may be absent
     * from the layout and is null-checked everywhere, while the header views are used without
     * checks.
     */
    private void getLayoutView() {
        headerCancelButton = rootView.findViewById(R.id.header_cancel_ib);
        headerTitleView = rootView.findViewById(R.id.header_title_textView);
        webView = rootView.findViewById(R.id.custom_webview);
        cancelRequestView = rootView.findViewById(R.id.cancel_request_button);

        if (cancelRequestView != null) {
            cancelRequestView.setOnClickListener(this);
        }
        headerTitleView.setText(getResources().getString(R.string.remote_unlock_title));

        headerCancelButton.setOnClickListener(this);

        // On 7-inch screens the cancel-request image is shown; on every other size it is hidden,
        // even if the layout declares it.
        if (Utils.is7Inch(activity)){
            if (cancelRequestView != null && cancelRequestView != null) {
                cancelRequestView.setVisibility(View.VISIBLE);
            }
        } else {
            if (cancelRequestView != null) {
                cancelRequestView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Assigned in getLayoutView; stays null when the inflated layout has no cancel_request_button.
     */
    private ImageView cancelRequestView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLayoutView();
        loadLearnMorePage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is assigned outside the try, so it is already set when the listener cast fails
        // and the exception is rethrown.
        activity = (Activity) context;
        try {
            listener = (SliderbarManager.SliderPanelEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both cancel controls map to the same event 30; clicks from any other view are ignored.
        if( id == R.id.header_cancel_ib || id == R.id.cancel_request_button){
            listener.onEvent(30, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attachToRoot false resolves the root's layout params against
        // the parent, while the fragment manager does the attaching.
        rootView = inflater.inflate(R.layout.custom_webview_inapp, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is only dismissed, not cleared, so a later onPageStarted can show it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void loadLearnMorePage() {
        // When offline, only a toast is shown: no dialog is created, no WebViewClient is set and
        // the WebView stays empty.
        if (Utils.isOnline(activity)) {
            progressDialog = Utils.createProgressDialog(activity,  getString(R.string.loading), false);
            String learnMoreUrl = LocaleUtil.getResetPasswordRecommendationLearnMoreURL();
            // A cancelable dialog lets the user dismiss it with back while a page is still
            // loading.
            progressDialog.setCancelable(true);
            webView.loadUrl(learnMoreUrl);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    if(progressDialog != null) {
                        progressDialog.show();
                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                // Loading the URL into the same view and returning true keeps every followed link
                // inside this WebView instead of passing it to another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        } else {
            Utils.showToast(activity, R.string.page_load_error, Toast.LENGTH_LONG);
        }
    }
}
