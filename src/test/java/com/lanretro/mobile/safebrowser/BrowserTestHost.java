package com.lanretro.mobile.safebrowser;

import android.content.Intent;
import android.os.Bundle;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;

/**
 * Plays the app's phone host activity (a BaseHostActivity subclass): it sets the host layout before the
 * browser starts, and hands new intents to the browser as the app's host does.
 */
public class BrowserTestHost extends BaseHostActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityContentView();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleBrowserIntent(intent);
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.phone_host_activity_layout);
    }

    @Override
    public void snapToScreen(int position) {
    }

    @Override
    public Boolean isBrowserShowing() {
        return true;
    }

    @Override
    public void setActiveFragment(BaseBrowser baseBrowser) {
    }
}
