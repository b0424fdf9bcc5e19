/*
 * Decides which URL and command extras to hand to HostActivity, starts it, and then finishes
 * itself. onCreate and onNewIntent both go through launchInitialPage. An intent with no data opens
 * "about:welcome". A VIEW intent with data opens that URL and is marked seamless when it starts
 * with the configured onboarding URL. startBrowserActivity builds the outgoing intent. It reads
 * and clears the static SafeBrowserApp.sIsShowEulaOrLoginDlg flag and a one-shot DataHolder value,
 * and it copies selected extras from the launching intent. onActivityResult branches on request
 * codes 1 and 2 to finish first-launch setup or relaunch.
 */
package com.lanretro.mobile.idsafe.ui.tablet;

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

/**
 * Entry activity that forwards the launch intent to {@link HostActivity}.
 */
@Deprecated
public class TabletInitActivity extends Activity {

    /**
     * eulaShowing and welcomePageShown are saved in onSaveInstanceState and restored in onCreate,
     * so they survive activity recreation.
     */
    private boolean eulaShowing = false;
    private boolean welcomePageShown = false;
    private boolean pendingInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TabInit", "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(savedInstanceState != null) {
            this.eulaShowing = savedInstanceState
                    .getBoolean("eula_showing", false);
            this.welcomePageShown = savedInstanceState.getBoolean("welcomepage_showed", false);
        }

        /* Send app launch ping before the EULA is accepted */
        if (!ConfigurationManager.getInstance().isAppLaunchPingSent() && !LicenseManager.isEulaAccepted()) {
            PingImplement.getInstance().setAppLaunch(this);
        }
        launchInitialPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d("TabInit", "enter onNewIntent");
        launchInitialPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("eula_showing", this.eulaShowing);
        outState.putBoolean("welcomepage_showed", this.welcomePageShown);
    }
    
    private void initDefaultBookmarks() {
		// Setting the static flag makes the next startBrowserActivity clear the existing task. The
		// new DefaultBookmarks instance is not kept.
		SafeBrowserApp.sIsShowEulaOrLoginDlg = true;
	
		new DefaultBookmarks();
    }
    
    /**
     * Only an ACTION_VIEW intent with data changes the URL from "about:welcome". The seamless
     * result is passed on as skipVaultCheck.
     */
    private void handleViewIntent() {
    	boolean seamlessUrl = false;
	    String url = "about:welcome";
	    
	    if (Intent.ACTION_VIEW.equals(getIntent().getAction()) ) {
	        Uri imageUri = getIntent().getData();
	        if (imageUri != null) {
	            url = imageUri.toString();            
	            String data = imageUri.toString();
	            String seamlessOnboardingURL = IdscProperties.getSeamlessOnBoardURL();
	            // Seamless requires a non-null configured onboarding URL that prefixes the data.
	            // With no property configured, every URL goes through the vault check.
	            if(data != null && seamlessOnboardingURL != null && data.startsWith(seamlessOnboardingURL)){
	            	seamlessUrl = true;	            	
	            }
	            if(data != null) {
	            	url = data;
	            }
	        } 
	    }
	    
	    startBrowserActivity(url,seamlessUrl);
    }

    /**
     * Sets welcomePageShown so the next outgoing intent carries "welcome"=true. It records the app
     * version, sets up bookmarks and relaunches.
     */
    private void finishFirstLaunch() {
        SafeBrowserApp.sIsShowEulaOrLoginDlg = true;
    	welcomePageShown = true; 
        Utils.recordLatestAppVersion();

        ConfigurationManager.getInstance().setAppHistoryVersionCode();

        initDefaultBookmarks();
        launchInitialPage();
    }

    private void launchInitialPage() {
    	/* Find out the input intent */
    	if (this.getIntent().getData() == null)
            startBrowserActivity("about:welcome",false);
        else
            handleViewIntent();
    }
    
    private void startBrowserActivity(String url,boolean skipVaultCheck) {
    	Log.d("TabInit", "enter startBrowserActivity");
    	
    	// True when the launching intent has FLAG_FROM_BACKGROUND. In that case cmd_id 8 later
    	// replaces any cmd_id chosen before it, because putExtra overwrites.
    	Boolean showNUF = ((getIntent().getFlags() & Intent.FLAG_FROM_BACKGROUND)
                == Intent.FLAG_FROM_BACKGROUND);
        Intent intentToMain = new Intent(this, HostActivity.class);
    	// The flag is used once. The first start after it is set clears the task, and later starts
    	// only add NEW_TASK.
    	if (SafeBrowserApp.sIsShowEulaOrLoginDlg) {
    		SafeBrowserApp.sIsShowEulaOrLoginDlg = false;
            intentToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            		 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intentToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        // cmd_id is chosen in priority order. A stored true "CheckToOpenMyVault" gives 14 and is
        // reset to false so it fires once. Otherwise inappAlert gives -1. Otherwise 1 is used when
        // the vault check is not skipped or the vault is closed. For example, a seamless URL with
        // an open vault and neither flag sets no cmd_id.
        Boolean startVaultSettings = (Boolean) com.lanretro.mobile.idsafe.util.DataHolder.getInstance().retrieve("CheckToOpenMyVault");
        if (startVaultSettings != null && startVaultSettings) {
            intentToMain.putExtra("cmd_id", 14);
            com.lanretro.mobile.idsafe.util.DataHolder.getInstance().save("CheckToOpenMyVault", Boolean.FALSE);
        }
        else if (this.getIntent().getBooleanExtra("inappAlert", false)) {
        	intentToMain.putExtra("cmd_id", -1);
        } else if ((!skipVaultCheck)
                || !VaultManager.Companion.getInstance().isVaultOpen()) {
            intentToMain.putExtra("cmd_id", 1);
        }    

        if (showNUF) {
            intentToMain.addFlags(Intent.FLAG_FROM_BACKGROUND);
            intentToMain.putExtra("cmd_id", 8);
        }

        Bundle extras = this.getIntent().getExtras();
        // Copied only when present, so an absent key stays absent instead of becoming false.
        if (extras != null
                && extras.containsKey("OverrideVaultStatus")) {
        	intentToMain.putExtra("OverrideVaultStatus",
                    extras.getBoolean("OverrideVaultStatus"));
        }

    	intentToMain.putExtra("key_url", url);
    	
    	// The welcome marker is consumed by a single launch.
    	if(welcomePageShown) {
    		welcomePageShown = false;
    		intentToMain.putExtra("welcome", true);
    	}
    	
        boolean isBrowserStartIntend = false;
        // ShowBrowser is true only when the launching intent has a data URI that the Utils scheme
        // check does not match.
        if(getIntent().getData() != null) {
        	if((getIntent().getData() instanceof Uri) && !Utils.isNortonScheme(getIntent().getData().toString())) {
        		isBrowserStartIntend = true;
        	}
        }
        
    	intentToMain.putExtra("ShowBrowser",isBrowserStartIntend);

    	if (this.getIntent().getBooleanExtra("inappAlert", false)) {
    	    intentToMain.putExtra("inappAlert", true);
            intentToMain.putExtra("payload", this.getIntent().getStringExtra("payload"));
    	}    	
        // HostActivity is started, and this activity then finishes so it does not stay in the back
        // stack.
        startActivity(intentToMain);
        
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Request 1 finishes on any non-OK result, and on OK posts app init and completes the
        // first launch. Request 2 clears the welcome marker and relaunches. Any other code
        // re-handles the view intent.
        if (requestCode == 1
                && resultCode != Activity.RESULT_OK) {
            eulaShowing = false;
            finish();
            return;
        }else if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
        	SafeBrowserApp.postInitRunable();
            eulaShowing = false;
            finishFirstLaunch();
            return;
        } else if(requestCode == 2) {
        	welcomePageShown = false;
    		initDefaultBookmarks();
    		launchInitialPage();
        } else {
            handleViewIntent();
        }
    }


}
