/*
 * Routes a tablet launch through the licence agreement, an optional tutorial and an app-center
 * check before opening the browser host activity. onCreate picks the first step, and each
 * sub-activity reports back through onActivityResult, which chains to the next step by request
 * code (1 agreement, 2 tutorial, 3 app-center info). Every path ends in launchHostActivity, which
 * starts the host with a URL and finishes this activity, or in a plain finish. The static
 * SafeBrowserApp.sIsShowEulaOrLoginDlg flag, set before the agreement screen and cleared on
 * launch, decides whether the host's task is cleared.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.util.List;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.SafeBrowserApp;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.util.DefaultBookmarks;

public class TabletInitActivity extends Activity {
	/**
	 * Saved and restored across recreation so a rebuilt activity does not start the agreement
	 * screen a second time while it is still open.
	 */
	private boolean eulaShowing = false;

	private void initDefaultBookmarks() {
		// Setting the shared flag here makes the next launchHostActivity clear the task.
		SafeBrowserApp.sIsShowEulaOrLoginDlg = true;
		DefaultBookmarks db = new DefaultBookmarks();

	}

	/**
	 * Returns true at the first installed package whose name has the com.appcenterhq prefix and
	 * that declares the named TouchDownService; otherwise it logs and returns false.
	 */
	private boolean isAppCenterInstalled() {
		boolean appCenterInstalled = false;
		PackageManager pm = getPackageManager();
		if (pm != null) {
			List<PackageInfo> pkgAppsList = pm.getInstalledPackages(PackageManager.GET_SERVICES);
			for (PackageInfo packge : pkgAppsList) {
				if (packge.packageName.startsWith("com.appcenterhq")) {
					if (packge.services != null) {
						ServiceInfo[] serviceInfo = packge.services;
						for (ServiceInfo info : serviceInfo) {
							if ((info.name.equals("com.nukona.installer.TouchDownService")) == true) {
								Log.d("TabInit", "App center found ");
								return true;
							}
						}
					}
				}
			}
		}
		Log.d("TabInit", "App Center not found");
		return appCenterInstalled;
	}

	private void openIntentUrl() {
		Intent intent = getIntent();
		final String action = intent.getAction();
		
		// Falls back to the welcome page unless the intent is an ACTION_VIEW carrying data.
		String url = "about:welcome";
		if (Intent.ACTION_VIEW.equals(action)) {
		    Uri data = intent.getData();
	        if (data != null) {
	            url = data.toString();
	        }
		}
		
		launchHostActivity(url);
	}

	private void startAppCenterInfo() {
		Intent intent = new Intent(TabletInitActivity.this, AppCenterInfoActivity.class);
		startActivityForResult(intent, 3);
	}

	private void startFirstLaunch() {
		SafeBrowserApp.sIsShowEulaOrLoginDlg = true;
		eulaShowing = true;
		Intent intent = new Intent(TabletInitActivity.this, FirstLaunchActivity.class);
		startActivityForResult(intent, 1);
	}

	private void startTutorial() {
		Intent i = new Intent(TabletInitActivity.this, TabletTutorialPageActivity.class);
		startActivityForResult(i, 2);
	}

	private void startBrowser() {
		Intent in = getIntent();
		if (in.getData() == null) {
			launchHostActivity("about:welcome");
		} else {
			// A non-VIEW intent with data still ends at the welcome page inside openIntentUrl.
			openIntentUrl();
		}
	}

	private void launchHostActivity(String url) {
		Log.d("TabInit", "enter startBrowserActivity");
		boolean finish = false;
		// When the incoming intent has flag bit 4 set, that bit is copied onto the host intent and
		// cmd_id becomes 8 instead of 1.
		if ((getIntent().getFlags() & 4) == 4) {
			finish = true;
		}
		Intent in = new Intent(TabletInitActivity.this, BaseHostActivity.getHostClass());
		if (SafeBrowserApp.sIsShowEulaOrLoginDlg) {
			SafeBrowserApp.sIsShowEulaOrLoginDlg = false;
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		in.putExtra("cmd_id", 1);
		if (finish) {
			in.addFlags(4);
			in.putExtra("cmd_id", 8);
		}
		in.putExtra("key_url", url);
		startActivity(in);
		// This activity only routes, so it always leaves once the host is started.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Here -1 is Activity.RESULT_OK; any other result from the agreement screen, including
		// cancel, closes the app.
		if (requestCode == 1 && resultCode != -1) {
			/* Eula declined */
			eulaShowing = false;
			finish();
		} else if (requestCode == 1 && resultCode == -1) {
		    
		    // Runs only after the agreement is accepted, before the tutorial or the app-center
		    // check.
		    SafeBrowserApp.postInitRunable();
		    
			eulaShowing = false;
			if (ConfigurationManager.getInstance().isBrowserEmbedded()) {
				initDefaultBookmarks();
				startTutorial();
			} else {
				if (!isAppCenterInstalled()) {
					startAppCenterInfo();
				} else {
					initDefaultBookmarks();
					startTutorial();
				}
			}
		} else if (requestCode == 2 && resultCode == -1) {
			startBrowser();
		} else if (requestCode == 3 && resultCode != -1) {
			finish();
		} else if (requestCode == 3 && resultCode == -1) {
			startTutorial();
		} else {
			// Any other combination, such as a cancelled tutorial, still opens the browser.
			openIntentUrl();
		}
	}

	@Override
	protected void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		Log.d("TabInit", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (savedIntanceState != null) {
			eulaShowing = savedIntanceState.getBoolean("eula_showing", false);
		}
		if (!eulaShowing) {
			if (!LicenseManager.isEulaAccepted()) {
				startFirstLaunch();
			} else if (ConfigurationManager.getInstance().isBrowserEmbedded()) {
				startBrowser();
			} else {
				if (!isAppCenterInstalled()) {
					startAppCenterInfo();
				} else {
					startBrowser();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets startBrowser and openIntentUrl read the new data
		// instead of the original launch intent.
		setIntent(intent);
		Log.d("TabInit", "enter onNewIntent");
		startBrowser();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("eula_showing", eulaShowing);
	}
}
