/*
 * Hosts the tablet screen on top of IDSafeBaseHostActivity. It sets the tablet layout and creates
 * the SliderbarManager before the base onCreate runs, then opens a browser if the launch intent
 * carries a "key_url" extra. snapToScreen turns screen codes into slider-panel, logout or vault
 * actions. Back handling goes to the React Native instance when a visible RNHostFragment is at the
 * top of the slider's fragment stack.
 */
package com.lanretro.mobile.idsafe.ui.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ui.IDSafeBaseHostActivity;
import com.lanretro.mobile.idsafe.ui.SliderbarManager;
import com.lanretro.mobile.idsafe.ui.reactfragment.RNHostFragment;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsc.shared.util.Utils;

public class HostActivity extends IDSafeBaseHostActivity {

    /**
     * Relies on the base class to open the page and closes the slider panel only when that
     * succeeds, so a failed launch leaves the panel as it was.
     */
    @Override
    protected boolean launchBrowser(String url, int vaultType) {
        if (!super.launchBrowser(url, vaultType)) {
            return false;
        }

        Log.d("HostActivity", "**** launching browser for URL == " + url);

        closeSliderPanel();
        return true;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setActivityContentView() {
    	setContentView(R.layout.tablet_host_activity_layout);
    }

    @Override
    public void snapToScreen(int whichScreen) {
        // Only codes 10 to 14 do anything; any other value is ignored.
        if (whichScreen == 10) {
            openSliderPanel();
        } else if (whichScreen == 11) {
            mSliderManager.onEvent(51, null);
        } else if (whichScreen == 12) {
        	logout();
        } else if (whichScreen == 13) {
        	closeVault();
        } else if (whichScreen == 14) {
        	mSliderManager.onEvent(5, null);
        }
    }

    @Override
    public void movedToWebPageScreen() {
		Log.d("HostActivity", "**** Moveing to webpage...");
        super.movedToWebPageScreen();
    }

    /**
     * Does nothing, so drag notifications have no effect in this activity.
     */
    @Override
    public void draging() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, which Android enforces.
        // The layout and slider manager are created before super.onCreate, so they already exist
        // while the base onCreate runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tablet_host_activity_layout);
    	mSliderManager = new SliderbarManager(HostActivity.this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String urlStr = intent.getStringExtra("key_url");
        // about: URLs, such as the "about:welcome" default, are not opened in the browser. Other
        // URLs are launched with vault type 1.
        if (urlStr != null && !Utils.isAboutUrl(urlStr)) {
            launchBrowser(urlStr, 1);
        }
    }

    @Override
    public	boolean onBackKeyUp() {
		// Always reports the key as handled. Only when the web screen is showing and the base
		// class does not consume the key is the slider panel opened, through code 10.
		if (mWorkspace.isWebScreenShowing()) {
			if (!super.onBackKeyUp()) {
	    		snapToScreen(10);
			}
		}
		return true;
	}

    @Override
    public void onBackPressed() {
    	// With an empty fragment stack the default back behaviour applies, and the fragment is
    	// never peeked.
    	if (mSliderManager.getFragmentStack().isEmpty()) {
    		super.onBackPressed();
            return;
    	}

    	Fragment currentFragment = (Fragment) mSliderManager.getFragmentStack().peek();
    	// The React instance gets the back press only when the browser is hidden and the top
    	// fragment is a visible RNHostFragment. Otherwise the base class handles it.
    	if (!isBrowserShowing() && currentFragment instanceof RNHostFragment && currentFragment.isVisible()) {
            ReactWrapperManager.reactInstanceManager
                    .onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
