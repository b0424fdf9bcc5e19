/*
 * Routes a launch to the browser host activity after the first-run steps: the EULA screen, an
 * optional tutorial, and an info screen shown when a required companion package is absent.
 * onCreate picks the first step, and each step is started for a result. onActivityResult then
 * chains request code 1 (EULA) to either the tutorial (2) or the info screen (3), and chains 2 to
 * the browser launch. launchBrowser forwards the URL from a VIEW intent, or about:welcome, and
 * finishes this activity. The static SafeBrowserApp.sIsShowEulaOrLoginDlg flag, set by the
 * first-run steps, makes that launch clear the existing task once and is reset there.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.SafeBrowserApp;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.tablet.AppCenterInfoActivity;
import com.lanretro.mobile.safebrowser.ui.tablet.FirstLaunchActivity;
import com.lanretro.mobile.safebrowser.util.DefaultBookmarks;

import java.util.List;

public class PhoneInitlActivity extends Activity {
    /**
     * True while the EULA screen started by showEula is waiting to report back; it is saved across
     * recreation so onCreate does not start a second EULA screen.
     */
    private boolean eulaShowing;

    /**
     * Marks the next browser launch as following first-run UI so it clears the task. The
     * DefaultBookmarks instance is created only for its constructor's effect and is not kept.
     */
    private void initDefaultBookmarks() {
        SafeBrowserApp.sIsShowEulaOrLoginDlg = true;
        new DefaultBookmarks();
    }

    /**
     * Scans installed packages with their services. The result is true only when a package name
     * starts with the checked prefix and one of its services has exactly the checked class name;
     * it is false when no PackageManager is available or nothing matches.
     */
    private boolean isAppCenterInstalled() {
        PackageManager pm = getPackageManager();
        if (pm != null) {
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_SERVICES);

            for (PackageInfo pInfo : packageInfoList) {
                if (!pInfo.packageName.startsWith("com.appcenterhq")) {
                    continue;
                }

                // With GET_SERVICES, services is null for packages that declare none, hence the
                // check.
                ServiceInfo[] serviceInfos = pInfo.services;
                if (serviceInfos != null) {
                    for (ServiceInfo info : serviceInfos) {
                        if (info.name.equals("com.nukona.installer.TouchDownService")) {
                            Log.d("PhoneInitlActivity", "App center found ");
                            return true;
                        }
                    }
                }
            }
        }

        Log.d("PhoneInitlActivity", "App Center not found");

        return false;
    }

    /**
     * The intent's data URI becomes the URL only when the action is ACTION_VIEW and data is
     * present; every other case falls back to about:welcome.
     */
    private void openIntentUrl() {
        Intent intent = getIntent();
        String urlDefault = "about:welcome";
        String url = urlDefault;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                url = uri.toString();
            }
        }

        launchBrowser(url);
    }

    private void startAppCenterInfo() {
        Intent intent = new Intent(PhoneInitlActivity.this, AppCenterInfoActivity.class);
        startActivityForResult(intent, 3);
    }

    private void showEula() {
        SafeBrowserApp.sIsShowEulaOrLoginDlg = true;
        eulaShowing = true;
        Intent intent = new Intent(this, FirstLaunchActivity.class);
        startActivityForResult(intent, 1);
    }

    private void startTutorial() {
        Intent intent = new Intent(PhoneInitlActivity.this, PhoneTutorialPageActivity.class);
        startActivityForResult(intent, 2);
    }

    private void startBrowser() {
        Log.d("PhoneInitlActivity", "enter startBrowser");

        Intent intent = getIntent();

        // A launch without data goes straight to the welcome page. With data, the choice is left
        // to openIntentUrl, which still ignores the data unless the action is VIEW.
        if (intent.getData() == null) {
            launchBrowser("about:welcome");
        } else {
            openIntentUrl();
        }
    }

    private void launchBrowser(String url) {
        Log.d("PhoneInitlActivity", "enter startBrowserActivity");

        // FLAG_FROM_BACKGROUND on the launching intent marks a request that is passed on with the
        // same flag and with command id 8 instead of 1.
        final boolean addEntryToMinderActivity = (getIntent().getFlags() & Intent.FLAG_FROM_BACKGROUND) == Intent.FLAG_FROM_BACKGROUND;

        Intent intent = new Intent(PhoneInitlActivity.this, BaseHostActivity.getHostClass());

        // After a first-run step the flag is consumed here, so only the first launch clears the
        // task; later launches just start a new task.
        if (SafeBrowserApp.sIsShowEulaOrLoginDlg) {
            SafeBrowserApp.sIsShowEulaOrLoginDlg = false;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("cmd_id", 1);
        if (addEntryToMinderActivity) {
            Log.d("PhoneInitlActivity","the url from safety minder is "  + url);
            intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            intent.putExtra("cmd_id", 8);
        }

        intent.putExtra("key_url", url);
        startActivity(intent);
        // This activity only dispatches, so it is removed once the host has been started.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is -1, so leaving the EULA screen any other way closes the whole flow.
        if ((requestCode == 1) && (resultCode != -1)) {
            eulaShowing = false;
            finish();
            return;
        }

        // On acceptance, the app's deferred init runs and acceptance is persisted before the same
        // embedded/companion check as onCreate chooses between the tutorial and the info screen.
        if ((requestCode == 1) && (resultCode == -1)) {
            SafeBrowserApp.postInitRunable();

            LicenseManager.setEulaAccepted(true);

            eulaShowing = false;

            ConfigurationManager configurationManager = ConfigurationManager.getInstance();
            if (configurationManager.isBrowserEmbedded()) {
                initDefaultBookmarks();
                startTutorial();
            } else if (isAppCenterInstalled()) {

                initDefaultBookmarks();
                startTutorial();
            } else {
                startAppCenterInfo();
            }
            return;
        }

        if ((requestCode == 2) && (resultCode == -1)) {
            startBrowser();
            return;
        }

        // Closing the info screen without OK ends the flow; OK continues to the tutorial, as after
        // the EULA.
        if ((requestCode == 3) && (resultCode != -1)) {
            finish();
            return;
        }

        if ((requestCode == 3) && (resultCode == -1)) {
            startTutorial();
            return;
        }

        // Anything else, including the tutorial returning without OK, opens the intent URL.
        openIntentUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);

        Log.d("PhoneInitlActivity", "enter onCreate");

        // A restored pending EULA means its screen is still expected to report back, so no step is
        // started again.
        if (savedInstanceState != null){
            eulaShowing = savedInstanceState.getBoolean("eula_showing", false);
        }

        if (!eulaShowing) {
            // When the EULA is already accepted, embedded builds or ones with the companion
            // present go straight to the browser and skip the tutorial.
            if (!LicenseManager.isEulaAccepted()) {
                showEula();
            } else {
                ConfigurationManager configurationManager = ConfigurationManager.getInstance();
                if (configurationManager.isBrowserEmbedded()) {
                    startBrowser();
                } else if (isAppCenterInstalled()) {
                    startBrowser();
                } else {
                    startAppCenterInfo();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("eula_showing", eulaShowing);
    }
}
