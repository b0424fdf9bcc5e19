/*
 * Deprecated start screen that hosts a web fragment and pops it when the slider panel reports an
 * event. onCreate locks phones to portrait, hides the title and asks PartnerInfoManager for
 * partner info. When offline it shows a toast but does not block. Back pops the web fragment if it
 * is visible; otherwise it sends the whole task to the background instead of finishing.
 */
package com.lanretro.mobile.idsafe.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.sso.partner.PartnerInfoManager;

@Deprecated
public class FirstLaunchActivity extends FragmentActivity implements SliderbarManager.SliderPanelEventListener {

    /**
     * Read from the is_from_cancel extra in onCreate; stays false when the intent or the extra is
     * absent.
     */
    private boolean isFromCancel = false;

    private void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
        if (fragment != null && fragment.isVisible()) {
            popFragment();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate, ahead of any window setup.
        if (ConfigurationManager.getInstance().isDeviceTypePhone()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PartnerInfoManager.INSTANCE.getPartnerInfo();

        if (!Utils.isOnline(FirstLaunchActivity.this)) {
            Toast.makeText(FirstLaunchActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }

        if (getIntent() != null) {
            isFromCancel = getIntent().getBooleanExtra("is_from_cancel", false);
        }
    }

    @Override
    public void onEvent(int event, Bundle args) {
        popFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
