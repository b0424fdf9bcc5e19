/*
 * A launch activity that forwards to HostActivity and finishes itself. onCreate restores two
 * flags, sends the app-launch ping if it was not sent and the EULA is not accepted, then calls
 * startBrowser. startBrowserActivity builds the HostActivity intent from the incoming one,
 * choosing the URL, cmd_id, task flags and passed-on extras. The static
 * SafeBrowserApp.sIsShowEulaOrLoginDlg is set on EULA acceptance and cleared when it turns on task
 * clearing. onActivityResult treats request code 1 as the EULA result and 2 as the welcome result.
 */
package com.lanretro.mobile.idsafe.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.lanretro.idsc.IdscProperties;
import com.lanretro.mobile.idsafe.SafeBrowserApp;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.util.DataHolder;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.util.DefaultBookmarks;
import com.lanretro.vault.VaultManager;

@Deprecated
public class PhoneInitlActivity extends Activity {

	/** Is showing the Eula dialog or not. **/
	private boolean eulaShowing = false;

	/** Is welcome page launched first time. **/
	private boolean welcomeShowed = false;

	private void initDefaultBookmarks() {
		// Setting the flag makes the next startBrowserActivity clear the task.
		SafeBrowserApp.sIsShowEulaOrLoginDlg = true;
		new DefaultBookmarks();
	}

	private void handleViewIntent() {
		String url = "about:welcome";
		boolean showWelcomPage = false;

		// A data URL starting with the seamless onboarding prefix keeps "about:welcome" and sets
		// showWelcomPage. Any other data URL is passed through as the page to open.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			String seamlessOnboardUrl = getIntent().getData().toString();
			String reportingApp = IdscProperties.getSeamlessOnBoardURL();

			// To check if already onboarded by reportingApp or not.
			if ((seamlessOnboardUrl != null) && (reportingApp != null)
					&& seamlessOnboardUrl.startsWith(reportingApp)) {
				showWelcomPage = true;
			} else if (seamlessOnboardUrl != null) {
				url = seamlessOnboardUrl;
			}
		}

		startBrowserActivity(url, showWelcomPage);
	}

	/**
	 * Should called when user has accepted the EULA agreement.
	 * 
	 */
	private void onEulaAccepted() {
		SafeBrowserApp.sIsShowEulaOrLoginDlg = true;
		welcomeShowed = true;

		// Records the current version as the latest one before the browser starts.
		Utils.recordLatestAppVersion();
		ConfigurationManager.getInstance().setAppHistoryVersionCode();

		initDefaultBookmarks();

		startBrowser();
	}

	private void startBrowser() {
		Log.d("PhoneInitlActivity", "enter startBrowser");
		// With no data URI the welcome page opens and showWelcomPage stays false.
		if (getIntent().getData() == null) {
			startBrowserActivity("about:welcome", false);
		} else {
			handleViewIntent();
		}
	}

	/**
	 * Launch browser activity with an url, considering the url from safety minder
	 * 
	 */
	private void startBrowserActivity(String url, boolean showWelcomPage) {
		Log.d("PhoneInitlActivity", "enter startBrowserActivity");

		// Bit test for FLAG_FROM_BACKGROUND, which marks a launch from the safety minder.
		boolean fromSm = (getIntent().getFlags() & Intent.FLAG_FROM_BACKGROUND) == Intent.FLAG_FROM_BACKGROUND;

		Intent i = new Intent(this, HostActivity.class);
		// All incoming extras are copied only when the vault recovery extra is present.
		if (getIntent().hasExtra("vaultRecoveryNotification")) {
			i.putExtras(getIntent().getExtras());
		}

		// clear all activities in the task.
		if (SafeBrowserApp.sIsShowEulaOrLoginDlg) {
			// The flag is reset here, so only the first launch after it is set clears the task.
			SafeBrowserApp.sIsShowEulaOrLoginDlg = false;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// A one-shot request: once used, it is saved back as FALSE so later launches don't reopen
		// the vault.
		Boolean shouldOpenVault = (Boolean) DataHolder.getInstance().retrieve(
				"CheckToOpenMyVault");

		// cmd_id precedence is vault-open 14, then in-app alert -1, then 1 unless the welcome page
		// is shown with the vault open. For example, showWelcomPage true with an open vault sets
		// no cmd_id. A safety-minder launch overrides all of these with 8 below.
		if (shouldOpenVault != null && shouldOpenVault) {
			i.putExtra("cmd_id", 14);
			DataHolder.getInstance()
					.save("CheckToOpenMyVault", Boolean.FALSE);
		} else if (getIntent()
				.getBooleanExtra("inappAlert", false)) {
			i.putExtra("cmd_id", -1);
		} else if (!showWelcomPage || !VaultManager.Companion.getInstance().isVaultOpen()) {
			i.putExtra("cmd_id", 1);
		}

		if (fromSm) {
			Log.d("PhoneInitlActivity", "the url from safety minder is " + url);
			i.addFlags(Intent.FLAG_FROM_BACKGROUND);
			i.putExtra("cmd_id", 8);
		}

		// One-shot as well: the welcome extra is sent once and the field is cleared.
		if (welcomeShowed) {
			welcomeShowed = false;
			i.putExtra("welcome", true);
		}

		Bundle bundle = getIntent().getExtras();
		// Pass the vault status override on, if present.
		if (bundle != null && bundle.containsKey("OverrideVaultStatus")) {
			i.putExtra("OverrideVaultStatus",
					bundle.getBoolean("OverrideVaultStatus"));
		}

		i.putExtra("key_url", url);
		// ShowBrowser is true only when a data URI is present and it does not use the scheme
		// tested by Utils.isNortonScheme.
		i.putExtra("ShowBrowser", getIntent().getData() != null
				&& getIntent().getData() instanceof Uri
				&& !Utils.isNortonScheme(getIntent().getData().toString()));

		if (getIntent().getBooleanExtra("inappAlert",
				false)) {
			i.putExtra("inappAlert", true);
			i.putExtra("payload",
					getIntent().getStringExtra("payload"));
		}

		startActivity(i);
		// Finishing keeps this activity out of the back stack.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A refused EULA finishes. An accepted one runs post-init, then onEulaAccepted. Code 2
		// restarts without the welcome extra. Any other code re-reads the view intent.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			eulaShowing = false;
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			SafeBrowserApp.postInitRunable();
			eulaShowing = false;
			onEulaAccepted();
		} else if (requestCode == 2) {
			welcomeShowed = false;
			initDefaultBookmarks();
			startBrowser();
		} else {
			handleViewIntent();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Log.d("PhoneInitlActivity", "enter onCreate");

		if (savedInstanceState != null) {
			// The keys match those written in onSaveInstanceState.
			eulaShowing = savedInstanceState.getBoolean("eula_showing", false);
			welcomeShowed = savedInstanceState.getBoolean("welcomepage_showed",
					false);
		}

		// Start AppLifeCycle ping here
		if (!ConfigurationManager.getInstance().isAppLaunchPingSent()
				&& !LicenseManager.isEulaAccepted()) {
			// Pinged only when the ping is unsent and the EULA is not yet accepted.
			PingImplement.getInstance().setAppLaunch(this);
		}

		// Called unconditionally, so every onCreate forwards to HostActivity and finishes.
		startBrowser();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("PhoneInitlActivity", "enter on save" + eulaShowing
				+ welcomeShowed);

		outState.putBoolean("eula_showing", eulaShowing);
		outState.putBoolean("welcomepage_showed", welcomeShowed);
	}
}
