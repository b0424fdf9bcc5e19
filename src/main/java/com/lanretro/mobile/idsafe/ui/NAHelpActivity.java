package com.lanretro.mobile.idsafe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * Shows a help page (BaseCustomWebView) on its own, outside the host screen; its cancel button
 * leaves with back.
 */
public class NAHelpActivity extends FragmentActivity {

    public static final String EXTRA_URL = "na_help_url";
    public static final String EXTRA_HEADING = "na_help_heading";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            BaseCustomWebView fragment = new BaseCustomWebView();
            Bundle args = new Bundle();
            args.putString(BaseCustomWebView.CUSTOM_WEBVIEW_URL, getIntent().getStringExtra(EXTRA_URL));
            args.putString(BaseCustomWebView.CUSTOM_WEBVIEW_HEADING, getIntent().getStringExtra(EXTRA_HEADING));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
