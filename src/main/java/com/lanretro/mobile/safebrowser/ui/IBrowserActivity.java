/*
 * Declares what a browser host activity must provide: lifecycle and configuration callbacks, key
 * and back handling, custom menu selection, tab setup, the private-mode and new-tab switches, and
 * the URL currently loaded.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public interface IBrowserActivity {

    void onCreate(Bundle instance);
    BaseTabManager initializeTabs();
    void setPrivateMode(boolean privatemode);
    void setActivityContentView();
    boolean onKeyDown(int keyCode, KeyEvent event);
    boolean onBackKeyUp();
    boolean onCustomMenuItemSelected(final BaseHostActivity.MenuItems item);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void enableNewTab(boolean newtab);
    boolean dispatchKeyEvent(KeyEvent event);
    void onConfigurationChanged(Configuration newConfig);
    String getCurrentlyLoadedUrl();
}
