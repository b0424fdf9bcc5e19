/*
 * Hosts one BaseCustomWebView fragment in a FrameLayout built in code, passing the URL and heading
 * extras on as the fragment's arguments. The container's generated id is saved and restored, so
 * after recreation the fragment manager can put the restored fragment back into a view with the
 * same id.
 */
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

    private static final String STATE_CONTAINER_ID = "na_help_container_id";

    /**
     * Id of the container; it stays NO_ID until onCreate picks or restores one.
     */
    private int containerId = View.NO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID);
        }
        // Only a fresh start generates a new id. Reusing the saved id keeps it equal to the one
        // the restored fragment was added under.
        if (containerId == View.NO_ID) {
            containerId = View.generateViewId();
        }
        container.setId(containerId);
        setContentView(container);
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            BaseCustomWebView fragment = new BaseCustomWebView();
            Bundle args = new Bundle();
            args.putString(BaseCustomWebView.CUSTOM_WEBVIEW_URL, getIntent().getStringExtra(EXTRA_URL));
            args.putString(BaseCustomWebView.CUSTOM_WEBVIEW_HEADING, getIntent().getStringExtra(EXTRA_HEADING));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to give the recreated container the same id.
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }
}
