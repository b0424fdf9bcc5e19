/*
 * Phone host screen built on IDSafeBaseHostActivity. It locks portrait, and on unsupported devices
 * runs only the base setup. It opens a URL handed in by another app right away when SSO is logged
 * in, and otherwise stores the URL for later. Orientation switches between portrait on the slide
 * panel and user-chosen rotation on the web page. Key and back events are routed among the web
 * page, the slide panel, a React Native host fragment and the base class. snapToScreen maps
 * numeric mode codes to slider actions.
 */
package com.lanretro.mobile.idsafe.ui.phone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsafe.ui.IDSafeBaseHostActivity;
import com.lanretro.mobile.idsafe.ui.SliderbarManager;
import com.lanretro.mobile.idsafe.ui.reactfragment.RNHostFragment;
import com.lanretro.mobile.idsafe.util.APPVerifier;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.ui.CombinedBar;
import com.lanretro.mobile.safebrowser.ui.phone.WebFragment;

public class HostActivity extends IDSafeBaseHostActivity {

    private boolean menuToggled = false;
    
    public static final int REQUEST_CODE_GET_URL = 1;
    
    public static final int REQUEST_CODE_PAGE_ACTIVITY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Phone_HostActivity", "**** IDSAFE Phone HOSTACT  : onCreate()");

        // requestWindowFeature must run before setContentView, which is why these lines come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.lanretro.mobile.idsafe.R.layout.phone_host_activity_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // On unsupported devices the flag is cleared and only the base onCreate runs, so
        // mSliderManager is never created. onBackKeyUp and onBackPressed test this flag before
        // anything else.
        if (!APPVerifier.INSTANCE.isDeviceSupported(this)) {
            isDeviceSupported = false;
            super.onCreate(savedInstanceState);
            return;
        }

        // Assigned before super.onCreate runs.
        mSliderManager = new SliderbarManager(this);
        super.onCreate(savedInstanceState);

        // Start browsing from the URL, if provided from another app
        String url = getIntent().getStringExtra("key_url");
        // A URL is accepted only if it is non-null and fails both Utils checks, the about-URL test
        // and the deep-link test.
        boolean isValidUrl = url != null && !Utils.isAboutUrl(url) && !Utils.isNortonDeepLinkUrl(url);
        if (isValidUrl) {
            if (SSOAccountInfo.INSTANCE.isSSOLoggedIn()) {
                launchBrowser(url, 1);
            } else {
                // Kept in the base class's urlFromOtherApps until login allows browsing.
                urlFromOtherApps = url;
            }
        }
    }

    @Override
    protected boolean launchBrowser(String url, int mode) {
        // The base decides whether the launch happens. On failure the slider panel stays as it is.
        if (!super.launchBrowser(url, mode)) {
            return false;
        }
        Log.d("Phone_HostActivity", "**** launching browser for URL == " + url);
        closeSliderPanel();
        return true;
    }

    @Override
    public void movedToSlidePanel() {
        Log.d("Phone_HostActivity", "**** Moveing to SLidePanel...");
        super.movedToSlidePanel();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void movedToWebPageScreen() {
        Log.d("Phone_HostActivity", "**** Moveing to webpage...");
        super.movedToWebPageScreen();
                // The web page allows rotation, and movedToSlidePanel forces portrait again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 45 is forwarded to the active tab only when it is a WebFragment, after base
        // handling; other codes get only the base handling. The instanceof test also rejects null.
        if (requestCode == 45) {
            Fragment f = mTabManager.getActiveTabFragment();
            if (f != null && f instanceof WebFragment) {
                ((WebFragment) f).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The search key is always consumed
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // The action is read but unused; the search key is swallowed on both down and up.
            event.getAction();
            return true;
        }

        // Turn off the menu key unless the browser is showing
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && SliderbarManager.getCurrentView() != SliderbarManager.VaultView.BROWSER) {
            return true;
        }

        // While finishing, the remaining keys are reported as unhandled and are not passed on.
        if (isFinishing())
            return false;

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onBackKeyUp() {
        // Returning true marks the back key consumed, so nothing happens on unsupported devices.
        if (!isDeviceSupported) {
            return true;
        }

        // Open the slider panel when the web page does not handle the back key
        if (mWorkspace.isWebScreenShowing()) {
            // If the web page handles back, the magic button is shown. Otherwise mode 10 opens the
            // slider panel. When no web screen is showing, nothing happens, but true is still
            // returned.
            if (super.onBackKeyUp()) {
                showMagicButton(View.VISIBLE);
            } else {
                snapToScreen(10);
            }
        }
        return true;
    }
    
    @Override
    public void onBackPressed() {
        if (!isDeviceSupported) {
            return;
        }

        // With no fragments on the slider stack, the default back behaviour runs.
        if (mSliderManager.getFragmentStack().isEmpty()) {
            super.onBackPressed();
            return;
        }

        // Peeks at the top fragment without popping it.
        Fragment frag = (Fragment) mSliderManager.getFragmentStack().peek();

        // When the browser is hidden and a React Native host is visible on top, the back press
        // goes to the React instance manager instead.
        if (!isBrowserShowing() && frag instanceof RNHostFragment && frag.isVisible()) {
            ReactWrapperManager.reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("Phone_HostActivity", "Configuration changed and orientation is changed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the combined URL bar with the current URL. Its result comes back under
     * REQUEST_CODE_GET_URL.
     */
    public void requestURL(String currentURL) {
        Intent intent = new Intent(this, CombinedBar.class);
        intent.setPackage(getPackageName());
        intent.putExtra("key_url", currentURL);
        startActivityForResult(intent, REQUEST_CODE_GET_URL);
    }

    public void setPrivateMode(boolean mode) {
        mPrivateMode = mode;
    }

    public boolean isPrivateMode() {
        return mPrivateMode;
    }

    @Override
    public void snapToScreen(int mode) {
        // Mode codes: 10 opens the slider panel, 11 and 14 send slider events 51 and 5, 12 logs
        // out, and 13 closes the vault. Any other value is ignored.
        if (mode == 10)
            openSliderPanel();
        else if (mode == 11)
            mSliderManager.onEvent(51, null);
        else if (mode == 12)
            logout();
        else if (mode == 13)
            closeVault();
        else if (mode == 14)
            mSliderManager.onEvent(5, null);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Lets callers reach the base back handling without the device and fragment checks in
        // onBackPressed.
        super.onBackPressed();
    }

    @Override
    protected void setActivityContentView() {
        setContentView(com.lanretro.mobile.idsafe.R.layout.phone_host_activity_layout);
    }

    @Override
    public void draging() {

    }
}
