/*
 * Runs the slide-out panel's screen stack and the floating magic button for one host activity.
 * Events arrive in onEvent as integer ids with an optional Bundle. While the host is not in the
 * foreground they are queued, and the pending-events event replays them later. Screens change
 * through FragmentManager transactions on the slidebar container, while fragmentStack and
 * animationStack mirror what was pushed, so back navigation and top-of-stack checks can be
 * answered locally. getState derives a state from SSO sign-in and vault-open status, and
 * applyState maps it to a screen. The magic button is built in the constructor and shown or hidden
 * through a Handler with delayed messages, a layout listener that reacts to the soft keyboard, and
 * the current VaultView held in a static field.
 */
package com.lanretro.mobile.idsafe.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alletor.mobile.signin.SSAutoSignIn;
import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.mobile.idsafe.AppVaultBridge;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectUtils;
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsafe.idsc.VaultChangeMonitor;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.ui.reactfragment.RNHostFragment;
import com.lanretro.mobile.idsafe.ui.seamlesssignin.resetpwdrecommendatioon.ResetPasswordRecommendation;
import com.lanretro.mobile.idsafe.ui.seamlesssignin.resetpwdrecommendatioon.ResetPasswordRecommendationKB;
import com.lanretro.mobile.idsafe.ui.seamlesssignin.resetpwdrecommendatioon.ResetPasswordRecommendationLearnMore;
import com.lanretro.mobile.idsafe.wrapper.AccountsWrapper;
import com.lanretro.mobile.idsafe.wrapper.DeviceInfoWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsafe.wrapper.VaultWrapper;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.AsyncHandler;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.BrowserExtension;
import com.lanretro.mobile.safebrowser.ui.MagicButtonMenu;
import com.lanretro.mobile.safebrowser.ui.phone.PhoneTutorialPageActivity;
import com.lanretro.mobile.safebrowser.ui.tablet.TabletTutorialPageActivity;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class SliderbarManager {
	 
	/**
	 * Bundle keys read by the event handlers: the message id carries the vault data type for
	 * data-change events, and the error id carries the error type for vault-change-error events.
	 */
	public static final String EXTRA_INT_VALUE_MESSAGE_ID = "extra_int_value_message_id";
	public static final String EXTRA_INT_VALUE_ERROR_ID = "extra_int_value_error_id";
	/**
	 * Holds the changedOnDataChange flag that handleVaultChangeOnDataChange passes on to the
	 * background cache refresh.
	 */
	public static final String EXTRA_BOOLEAN_VALUE = "extra_boolean_value";
	public static final String EXTRA_BOOLEAN_VALUE_CATEGORY_RESET = "extra_boolean_value_category";
	
	public static final String TIME_SETTING_ID = "time_setting_id";
	
	public static final String EXTRA_STRING_VALUE_VIEW_TYPE = "extra_string_value_view_type";
	public static final String EXTRA_STRING_VALUE_TYPE_SETTING = "settings";

	/**
	 * VIEW_ITEM is the boolean argument key that addFragmentWithFlag sets on the browser settings
	 * screen for the non-7-inch layout.
	 */
	public static final String EDIT_ITEM = "edit";
	public static final String ADD_ITEM = "add";
	public static final String VIEW_ITEM = "view";

	private static final String TAG = "SliderbarManager";
	/**
	 * Returned unchanged by isBezelSwipeAllowed; it starts true and is not changed anywhere in
	 * this class.
	 */
	public boolean enableGuestureToOpenBrowser = true;
	
	
	   /*************************************************************************
	    * Invalid state
	    */
	    public static final int STATE_INVALID = -1;
	       
	   /*************************************************************************
	    * VaultSdk is created & vault opened
	    */
	    public static final int STATE_VAULT_LOADED = 1;
	       
	   /*************************************************************************
	    * User is signed in but vault is not loaded or closed
	    */
	    public static final int STATE_VAULT_NOT_LOAD = 2;
	    
	    /**
	     * Returned by getState when no SSO account is signed in, before the vault is checked at
	     * all; applyState then clears the stack and shows the category view for this state.
	     */
	    public static final int STATE_NORTON_NOT_LOAD = 3;

	
	/**
	 * One deferred event: onEvent creates it through queueEvent while the host is in the
	 * background, and handlePendingEvents replays it in queue order. The accessors are static and
	 * take the instance as their first argument.
	 */
	private static final class PendingEvent {
		private int eventId;
		private Bundle eventBundle;
		 
		private PendingEvent() {}
		
		static void setEventId(PendingEvent pendingEvent, int eventId) {
			pendingEvent.eventId = eventId;
		}

		static void setEventBundle(PendingEvent pendingEvent, Bundle eventBundle) {
			pendingEvent.eventBundle = eventBundle;
		}

		static int getEventId(PendingEvent pendingEvent) {
			return pendingEvent.eventId;
		}

		static Bundle getEventBundle(PendingEvent pendingEvent) {
			return pendingEvent.eventBundle;
		}
	}
	
	/**
	 * applyAnimation maps each value to enter, exit, pop-enter and pop-exit resources, and
	 * reverseAnimation maps a pushed value to the one played when going back.
	 */
	public enum FragmentAnimation {
		SLIDE_FROM_LEFT, SLIDE_FROM_RIGHT, SLIDE_FROM_DOWN, SLIDE_FROM_UP, FADE_IN_OUT,ZOOM_IN, ZOOM_OUT,NO_ANIMATION;
	}
	
	public enum StackCheckType {
		LOGIN_TABLET_ADD,
		LOGIN_TABLET_DETAIL
	}
	
	/**
	 * Event ids for onEvent. They are plain ints, so nothing stops two ids sharing a value. An id
	 * with no case in onEvent's switch only reaches the default branch and is logged.
	 */
	public interface SliderPanelEventListener {
		public static final int OPEN_VAULT = 3;
		public static final int POPUP_SATACK = 30;
		public static final int CLOSE_PANEL = 31;
		public static final int RESET = 32;
		public static final int SET_CONTENT = 33;
		public static final int OPEN_PANEL = 34;
		public static final int CATEGORY_VIEW_LIST = 5; 
		public static final int CATEGORY_VIEW_LIST_TRANSISTION = 101;
		
		public static final int TOTURIAL_PAGE = 21;
		public static final int CREATE_VAULT_PASSWORD = 23;		
		public static final int LOGIN_NORTON_ACCOUNT = 1;
		public static final int RETURN_TO_LOGIN_NORTON_ACCOUNT = 2;
		
		public static final int DISPLAY_EULA = 104;
		public static final int PIN_TIMER_SETTINGS = 58;
		public static final int PIN_CREATE = 52;
		public static final int PIN_CHANGE = 59;
		public static final int PIN_DELETE = 61;
		public static final int CLIPBOARD_TIMER_SETTINGS = 60;
		public static final int AUTO_LOGOUT_SETTING = 17;
		public static final int TROUBLESHOOT = 65;
		public static final int ABOUT = 64;
		public static final int PRIVACY_POLICY = 107;
		public static final int LOGIN_PASSWORD_SETTINGS = 105;
		public static final int SHOW_HELP = 103;

		public static final int SHOW_TUTORIAL = 102;
		public static final int SHOW_BROWSER = 98;
		public static final int CREATE_NEW_VAULT = 13;
		
		public static final int SHOW_MAGIC_BUTTON = 100;
		public static final int HIDE_MAGIC_BUTTON = 99;
		public static final int GET_SETTINGS = 51;
		public static final int HANDLE_AUTH_EXPIRED = 44;
		public static final int HANDLE_CLOSE_VAULT = 40;
		public static final int HANDLE_VAULT_CHANGE_ERROR = 41;
		public static final int HANDLE_VAULT_CHANGE_ON_DATA_CHANGE = 42;
		public static final int HANDLE_VAULT_PASSWORD_CHANGE = 49;
		public static final int HANDLE_PENDING_EVENTS = 47;
		public static final int HANDLE_SSL_EXCEPTION = 48;
		
		public static final int HANDLE_VAULT_RESET = 43;
		
		public static final int SHOW_CUSTOM_WEBVIEW = 113;

		public static final int REMOVE_BASE_SPLIT_RIGHT_VIEW = 108;
		
		public static final int BASE_NA_NAME = 124;
		
		public static final int RN_VAULT_HOME = 200;
		
		public static final int RESET_PASSWORD_RECOMMENDATION = 125;
		public static final int RESET_PASSWORD_RECOMMENDATION_LEARN_MORE = 126;
		public static final int RESET_PASSWORD_RECOMMENDATION_KB_LINK = 127;
		public static final int DEVICE_REG_RESULT = 129;
		public static final int NOTIFICATION_PERMISSION_SUCCESS = 130;
		public static final int SHOW_NOTIFICATION_ERROR = 115;
		
		
		/**
		 * Called with one of the ids above; info may be null for most ids, but some handlers read
		 * it without a null check.
		 */
		public void onEvent(int eventId, Bundle info);

	}
	
	/**
	 * Static, so the value is shared by every manager instance and is readable through
	 * getCurrentView without one; it stays null until the first setViewState.
	 */
	private static VaultView currentView;
	/**
	 * Set from currentView on each setViewState and used only in onEvent's trailing log line.
	 */
	private VaultView previousView;

	private final IDSafeBaseHostActivity hostActivity;
	/**
	 * Tablet split-screen container. newSplitScreenFragment, getSplitScreenFragment and
	 * restoreViewState assign it, and the tablet branch of the list transition adds the category
	 * view as its left pane.
	 */
	private BaseSplitScreenFragment splitScreenFragment;
	/**
	 * Mirror of the fragments this class pushed, with the top at peek(). The pushes are in
	 * addFragment and replaceFragment; the pops are in onBackPressed, the POPUP_SATACK event and
	 * trimBackStackTo. It can drift from the FragmentManager back stack because commits run later
	 * than these updates.
	 */
	private Stack<Fragment> fragmentStack;
	/**
	 * Receives one entry per addFragment or replaceFragment call. reverseAnimation pops one entry
	 * on each back press, and clearFragmentStack empties it.
	 */
	private Stack<FragmentAnimation> animationStack;
	private ArrayList<PendingEvent> pendingEvents;
	private ImageButton magicButton;
	private FrameLayout magicButtonContainer;
	/**
	 * Copied from the menu's own showing flag right after setCustomMenu opens it.
	 */
	private boolean magicMenuShowing;
	private MagicButtonMenu magicMenu;
	/**
	 * The state applied by the last applyState call. clearFragmentStack resets it to
	 * STATE_INVALID, so the next applyState in the signed-out state counts as a change and
	 * rebuilds the screen.
	 */
	private int lastState = STATE_INVALID;

	
	private StateSnapshot stateSnapshot;

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that builds the
	 * manager. Message 1 fades the button, and message 2 shows it after the 400 ms delay set in
	 * forceSetMagicButtonVisible.
	 */
	private final Handler eventHandler = new Handler() {

        @SuppressLint("NewApi")
		@Override
        public void handleMessage(Message msg) {
        	int id = msg.what;
          switch(id){
            // Fade request: duplicates still queued are dropped first. The button then goes to
            // alpha 0.3 when it is visible and setMagicButtonGlow finds nothing to fill, including
            // when the current view is not the browser.
            case 1:
                eventHandler.removeMessages(1);

                    hostActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (setMagicButtonGlow() == false) {
                                if (magicButton != null && magicButton.getVisibility() == View.VISIBLE)
                                    magicButton.animate().alpha(0.3f);
                            }
                        }
                    });

                break;
            // Show request: any other show messages still queued are removed, so when several
            // layout passes each post one, only the first to run takes effect.
            case 2:

                    if (magicButton != null) {
                        eventHandler.removeMessages(2);
                        // Outside the browser view the plain background is restored here, because
                        // setMagicButtonGlow below changes the drawable only in the browser view.
                        if (getCurrentView() != VaultView.BROWSER)
                            updateMagicButtonBackground();

                        Bundle params = (Bundle) msg.obj;
                        magicButtonContainer.setVisibility(View.VISIBLE);
                        magicButton.setVisibility(View.VISIBLE);
                        // The layout listener sends DontChangeAlpha, so a layout pass keeps
                        // whatever alpha the button already has, such as 0.3 after a fade; every
                        // other caller resets it to fully opaque.
                        if(params != null && params.containsKey("DontChangeAlpha"))
                            Utils.setAlphaForView(magicButton, magicButton.getAlpha());
                        else
                            Utils.setAlphaForView(magicButton, 1f);

                        // In the browser view with login or identity data this swaps in the
                        // notification drawable; otherwise it leaves the button as just set.
                        setMagicButtonGlow();
                    }
                    break;
        }

            super.handleMessage(msg);
        }
    };

	/**
	 * At most one error dialog at a time. dismissDialog and the dismiss listener both set this
	 * back to null, so a non-null value means a dialog was built and not yet dismissed.
	 */
	AlertDialog alertDialog;
	 
	 
	/**
	 * createMagicButton casts the parent of R.id.workspace, so the activity's content view must
	 * already be set when the manager is constructed.
	 */
	public SliderbarManager(IDSafeBaseHostActivity activity) {
		hostActivity = activity;
		fragmentStack = new Stack<Fragment>();
		animationStack = new Stack<FragmentAnimation>();
		pendingEvents = new ArrayList<SliderbarManager.PendingEvent>();
		stateSnapshot = new StateSnapshot();
		 createMagicButton();
		  // The button starts hidden, and any delayed show or fade messages are cancelled.
		  setMagicButtonVisible(View.GONE, null);
		 
	}

	/**
	 * Also stores the new instance in splitScreenFragment, because the caller then adds the left
	 * pane through that field rather than through the returned value.
	 */
	private Fragment newSplitScreenFragment() {
		splitScreenFragment = new BaseSplitScreenFragment();
		return splitScreenFragment;
	}
	
	private Fragment newBrowserSettingsFragment() {
		return new BaseBrowserSettings();
	}
	 
	private Fragment newHelpOptionsFragment() {
		return new BaseHelpOptionsFragment();
	}
	
	private Fragment newCustomWebViewFragment()
	{
		return new BaseCustomWebView();
	}

	public Fragment newResetPasswordRecommendationFragment(){
		return new ResetPasswordRecommendation();
	}

	public Fragment newResetPasswordRecommendationFragmentLearnMore(){
		return new ResetPasswordRecommendationLearnMore();
	}

	private Fragment newResetPasswordKBFragment(){
		return new ResetPasswordRecommendationKB();
	}

	private Fragment newDeviceRegResultFragment(){
		return new DeviceRegResultFragment();
	}

	private Fragment newNotificationPermissionFragment(){
		return new NotificationPermissionSuccess();
	}

	/**
	 * Maps a fragment to a VaultView and, as a side effect, updates the button. For a split screen
	 * the left pane decides the view, and a help screen with a detail pane open on the right hides
	 * the button. Any fragment that is neither help nor browser, RNHostFragment included, gives
	 * UNDEFINED_VIEW. A show request only passes setMagicButtonVisible when the stored currentView
	 * is already BROWSER, and the callers store the returned view only after this method returns.
	 */
	private VaultView resolveViewType(Fragment fragment, Bundle bundle) {
		Fragment rightFragment = null;
		Fragment leftFragment = null;
		if (fragment instanceof BaseSplitScreenFragment) {
			BaseSplitScreenFragment splitScreenFragment = (BaseSplitScreenFragment) fragment;
			rightFragment = splitScreenFragment.getCurrentRightFragment();
			leftFragment = splitScreenFragment.getCurrentLeftFragment();
		} else {
			leftFragment = fragment;
		}

		if (leftFragment instanceof BaseHelpOptionsFragment) {
			if (rightFragment != null) {
				setMagicButtonVisible(View.GONE, bundle);
			} else {
				setMagicButtonVisible(View.VISIBLE, bundle);
			}
			return VaultView.SETTINGS_VIEW;
		} else if (leftFragment instanceof BaseBrowser) {
			setMagicButtonVisible(View.VISIBLE, bundle);
			return VaultView.BROWSER;
		} 
		return VaultView.UNDEFINED_VIEW;
	}
	
	/**
	 * Skips the BROWSER check done by setMagicButtonVisible. A show request writes
	 * need_magic_button into the caller's bundle (or a new one), cancels any pending fade and
	 * posts the show 400 ms later. Any other visibility cancels both message kinds and applies at
	 * once. For example, VISIBLE followed by GONE within 400 ms leaves the button hidden, because
	 * GONE removes the queued show.
	 */
	public void forceSetMagicButtonVisible(int visibility, Bundle bundle) {
		Log.d(TAG,"**** Setting visibility of Magic Button to == "+visibility);
		if(visibility == View.VISIBLE)
		{
			if(bundle == null)
				bundle = new Bundle();
			
			bundle.putBoolean("need_magic_button", true);
		   eventHandler.removeMessages(1);

		   Message msg = eventHandler.obtainMessage(2);
           msg.obj = bundle;
           eventHandler.sendMessageDelayed(msg, 400);
		}
		else
		{
            eventHandler.removeMessages(1);
            eventHandler.removeMessages(2);
            magicButtonContainer.setVisibility(visibility);
			magicButton.setVisibility(visibility);
		}
	}
	
	/**
	 * The logout and the sign-out pings run before the state refresh, so getState already reports
	 * the signed-out state. The activity is finished at the end whether or not the refresh ran;
	 * the refresh is skipped while the web screen is showing.
	 */
	private void logoutOnAuthExpired(String source) {
		String extras = "Authentication Expired";
		AppVaultBridge.INSTANCE.logout("Error", source, extras);
		PingImplement.getInstance().sumUpNumberOfTimesAppSignedOutNADueToError(hostActivity);
		PingImplement.getInstance().setNAScreenIntervalDateEnd(hostActivity);
		refreshStateIfNotWebShowing(null);
		hostActivity.finish();
	}
	
	/**
	 * Events are replayed through onEvent in the order they were queued. This runs only from the
	 * HANDLE_PENDING_EVENTS case, which onEvent reaches after its foreground check, so the replays
	 * are dispatched rather than queued again into the list being iterated.
	 */
	private void handlePendingEvents() {
		for( PendingEvent ev : pendingEvents)
			onEvent(PendingEvent.getEventId(ev), PendingEvent.getEventBundle(ev));
		
		pendingEvents.clear();
	}
	
	private void handleCertificateError() {
		PingImplement.getInstance().CertificateErrorCount(hostActivity);
	}
	
	/**
	 * The bundle must be non-null, since its values are read directly. Type 8 only notifies
	 * recovery observers. Any other type refreshes the caches on a background thread, and only
	 * when the vault manager reports its cache as invalid.
	 */
	private void handleVaultChangeOnDataChange(Bundle bundle) {
		int vaultDataType = bundle.getInt(EXTRA_INT_VALUE_MESSAGE_ID);
		boolean changedOnDataChange = bundle.getBoolean(EXTRA_BOOLEAN_VALUE);
		if(vaultDataType == 8) {
			 VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null, VaultsLoader.VaultDataType.RECOVERY);
		} else {
			if(!VaultManager.Companion.getInstance().isCacheValid()) {
				refreshCacheAsync(changedOnDataChange);
			}
		}
	}
	
	/**
	 * Refreshes the loader cache with changedOnDataChange false, synchronously on the caller's
	 * thread, unlike refreshCacheAsync.
	 */
	private void handleVaultChangeError(int errorType) {
		VaultsLoader.getInstance().refershCacheOnDataChanged(false);
	}
	
	/**
	 * With the vault closed and SSO still signed in, getState gives STATE_VAULT_NOT_LOAD, so
	 * applyState reaches loadVaultOrLogin with this same bundle. Its unlock info keys are then
	 * turned into a message by getUnlockMessage.
	 */
	private void handleVaultPasswordChange(Bundle info) {
		AppVaultBridge.INSTANCE.closeVault();
		refreshStateIfNotWebShowing(info);		
	} 
	
	/**
	 * On a tablet, when the bundle carries the timer flag, only the split screen's right pane is
	 * removed, and false tells the caller to leave fragmentStack alone. Otherwise one
	 * FragmentManager entry is popped synchronously and true is returned.
	 */
	private boolean popBackStackForEvent(Bundle bundle) {
		if(Utils.isDeviceTypeTablet() ) {
			if(bundle != null && bundle.getBoolean("extra_string_vaule_is_timer") ) {
				splitScreenFragment.removeRightFragment();
				return false;
			}
		}
		if(hostActivity!=null) {
			hostActivity.getSupportFragmentManager().popBackStackImmediate();
		}
		return true;
	}
	
	/**
	 * lastState is written at the end of applyState, so inside applyState this compares against
	 * the previous call's state.
	 */
	private boolean isStateChanged() {
		int currentState = getState();
		return currentState != lastState;
	}
	
	private void dismissDialog() {
		if(alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	/**
	 * Runs on a background thread through AsyncHandler.post. The token value is discarded; the
	 * call only serves as a check that throws when no token can be retrieved. Failure shows the
	 * first-time error dialog, which has a single OK button.
	 */
	private void loadCategoryOnAccessToken(Bundle bundle, int addItemType) {
		try{
			IdscPreference.getAccessToken();
			loadCategoryView(bundle, addItemType);
		}catch(UnableToRetrieveAccessTokenException ex){
			showErrorDialogAsync(hostActivity.getResources().getString(R.string.error_communicating_with_server), true, bundle, addItemType);
		}
	}
	
	/**
	 * Success means RNHostFragment was already on top or showFragment brought an existing instance
	 * back. The vault wrapper is then told about any unlock message. A null fragment, which
	 * getCategoryViewFragment returns when vault info is missing, shows the server error. A
	 * freshly added fragment (showFragment false) needs nothing more.
	 */
	private void showFragmentOrError(Fragment fragment, Bundle bundle, int addItemType) {
		if (isFragmentOnTop(RNHostFragment.class) || showFragment(fragment, bundle, FragmentAnimation.SLIDE_FROM_RIGHT) ){			
			String unlockVaultMessage = getUnlockMessage(bundle);
			notifyVaultInfoChanged2(unlockVaultMessage);
		} else if (fragment == null) {
			showErrorDialogAsync(hostActivity.getResources().getString(R.string.error_communicating_with_server), true, bundle, addItemType); 
		}
	 }

	/**
	 * Returns the vault info change message for a vault password changed elsewhere, or null
	 */
	private String getUnlockMessage(Bundle bundle) {
		// Example: when the unlock info key holds the password-change message and the PIN-setup
		// flag is true, the result is VaultPasswordChangedElsewherePINDeleted; with the flag false
		// or absent it is VaultPasswordChangedElsewhere.
		if (bundle == null) {
			return null;
		}
		if ("com.lanretro.idsafe.vault.passwordchange.message".equals(bundle.getString("unlock_vault_info_key"))) {
			return bundle.getBoolean("unlock_vault_was_pin_setup_key") ? "VaultPasswordChangedElsewherePINDeleted"
					: "VaultPasswordChangedElsewhere";
		}
		return null;
	}
	
	/**
	 * The order matters: the cache is refreshed, all observers are notified with a null type,
	 * invalid tags are pruned, and then tag observers are notified again so they see the pruned
	 * list.
	 */
	private static void refreshVaultCaches(boolean changedOnDataChange) {
		VaultsLoader.getInstance().refershCacheOnDataChanged(changedOnDataChange);
		VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null, null);
		VaultManager.Companion.getInstance().removeInvalidTags();
		VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null,VaultsLoader.VaultDataType.TAGS);
	 }
	
	/**
	 * Does nothing once the activity is finishing. After a token failure (first-time error) the
	 * user is logged out and the category view is loaded with showError false. After a network
	 * failure the full loadVaultOrLogin check repeats, and while still offline it reopens the same
	 * dialog.
	 */
	private void onRetryClicked(boolean isFirstTimeError,
			Bundle info, int addItemType, DialogInterface di, int id) {
		if(hostActivity.isFinishing())
			return;

		dismissDialog();
		
		if(isFirstTimeError) {
			AppVaultBridge.INSTANCE.manualLogout("Manual", "No Local Vault and No Connection", null);
			loadCategoryView(info, addItemType);
		} else {
			loadVaultOrLogin(info, addItemType);
		}
	}
	
	/**
	 * Reachable only from the no-network dialog, the only one with a negative button. The user is
	 * logged out, the vault info is cleared on the React side, and the activity is finished.
	 */
	private void onLoginLaterClicked(DialogInterface di, int id) {
		if(hostActivity == null || hostActivity.isFinishing())
			return;
		dismissDialog();		
		 AppVaultBridge.INSTANCE.manualLogout("Manual", "No Local Vault and No Connection", null);
		 notifyVaultInfoCleared();
		 hostActivity.finish();
	}
	
	/**
	 * Runs for every dismissal, including the one dismissDialog triggers itself, so the field is
	 * cleared however the dialog closes.
	 */
	private void onDialogDismissed(DialogInterface di) {
		alertDialog = null;
	}
	
	/**
	 * Must run on the main thread, which showErrorDialogAsync takes care of. Any earlier dialog is
	 * dismissed first. The dialog cannot be cancelled, so the user has to press a button: OK for
	 * first-time errors, or Retry and Login later otherwise. While the activity is finishing the
	 * dialog is built and kept in alertDialog but not shown.
	 */
	private void showErrorDialog(final String message, final boolean isFirstTimeError,
			final Bundle info, final int addItemType) {
		dismissDialog();

		alertDialog = new AlertDialog.Builder(hostActivity).create();
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				hostActivity.getResources().getString(isFirstTimeError ? R.string.ok : R.string.retry),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						onRetryClicked(isFirstTimeError, info, addItemType, dialog, which);
					}
				});
		if (!isFirstTimeError) {
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					hostActivity.getResources().getString(R.string.login_later),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							onLoginLaterClicked(dialog,
									which);
						}
					});
		}

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				onDialogDismissed(dialog);
			}
		});
		//check if activity is finishing
		if(hostActivity != null && !hostActivity.isFinishing()) {
			alertDialog.show();
		}
	}
	
	/**
	 * Posts to the main thread because its callers, such as loadCategoryOnAccessToken, may run on
	 * a background thread.
	 */
	private void showErrorDialogAsync(final String message, final boolean isFirstTimeError,
			final Bundle info, final int addItemType) {
		AsyncHandler.postInMainThread(new Runnable() {
			@Override
			public void run() {
				showErrorDialog(message, isFirstTimeError, info,
						addItemType);
			}
		});
	}
	
	/**
	 * On phones, a fragment of the same class as the top of fragmentStack is ignored, so repeating
	 * an event does not stack duplicates; tablets skip this check. The fragment is pushed to both
	 * mirrors at once, while the commit runs later. The back-stack entry is named after the simple
	 * class name, which showFragment and findFragmentByName match against.
	 */
	private void replaceFragment(Fragment fragment, Bundle info, FragmentAnimation animation) {

		if (!fragmentStack.isEmpty()
				& !Utils.isDeviceTypeTablet()) {
			Fragment topFragment = fragmentStack.peek();
			Log.d(TAG, String.format(
					"replaceFragment - trying to replace %s with %s",
					topFragment.getClass().getSimpleName(), fragment.getClass()
							.getSimpleName()));
			if (topFragment.getClass().equals(fragment.getClass())) {
				Log.d(TAG,
						"replaceFragment - fragment already on top of stack, will not replace");
				return;
			}
		}
		if (info != null)
			fragment.setArguments(info);
		fragmentStack.push(fragment);
		FragmentTransaction ft = hostActivity.getSupportFragmentManager()
				.beginTransaction();

		animationStack.push(animation);
		ft = applyAnimation(ft, animation);

		ft.replace(R.id.slidebar_container, fragment, fragment.getClass()
				.getSimpleName());

		ft.addToBackStack(fragment.getClass().getSimpleName());

		ft.commit();
	}

    /**
     * Unlike replaceFragment there is no duplicate check, and add keeps the previous fragment in
     * the container beneath the new one.
     */
    private void addFragment(Fragment fragment, Bundle info, FragmentAnimation animation) {
        if (info != null)
            fragment.setArguments(info);
        fragmentStack.push(fragment);
        FragmentTransaction ft = hostActivity.getSupportFragmentManager()
                .beginTransaction();

        animationStack.push(animation);
        ft = applyAnimation(ft, animation);
        ft.add(R.id.slidebar_container, fragment, fragment.getClass()
                .getSimpleName());

        ft.addToBackStack(fragment.getClass().getSimpleName());
        ft.commit();
    }
	/**
	 * Pops every back-stack entry synchronously. If the FragmentManager throws
	 * IllegalStateException, for example after its state was saved, the error is logged and
	 * fragmentStack, animationStack and lastState keep their old values. On success fragmentStack
	 * becomes a new object, so a reference obtained earlier from getFragmentStack stays on the
	 * old, emptied stack.
	 */
	private void clearFragmentStack() {
		   try {
	           hostActivity.getSupportFragmentManager().popBackStackImmediate(null,
	                           FragmentManager.POP_BACK_STACK_INCLUSIVE);
	           fragmentStack.clear();
	           fragmentStack = new Stack<Fragment>();
	           animationStack.clear();
	           lastState = STATE_INVALID;
	   } catch (IllegalStateException e) {
	           SentryLogcatAdapter.e(TAG, "Error : "+e.getMessage());
	   }
	}
	
	/**
	 * Moves the result of a background token check onto the main thread before any fragment
	 * transaction.
	 */
	private void postFragmentLoad(final Fragment fragment, final Bundle bundle, final int addItemType) {
		AsyncHandler.postInMainThread(new Runnable(){
			public void run() {
				showFragmentOrError(fragment, bundle, addItemType);				
			}
			
		});
	}
	
	/**
	 * Nothing happens while the web screen is showing or when there is no workspace.
	 */
	private void refreshStateIfNotWebShowing(Bundle bundle) {
		Workspace workspace = hostActivity.getWorkSpace();
		if ( workspace != null && !workspace.isWebScreenShowing()) { 
			applyState(bundle);
		}
	}

	/**
	 * The vault is closed first, so the refresh sees STATE_VAULT_NOT_LOAD, or the signed-out
	 * state; the React side is then told the vault info was cleared.
	 */
	private void closeVaultAndRefresh() {
		AppVaultBridge.INSTANCE.closeVault();
		refreshStateIfNotWebShowing(null);
		notifyVaultInfoCleared();
	}
	
	/**
	 * Creates the split screen lazily, otherwise preferring the one on top of fragmentStack. A
	 * newly created instance is not added to any transaction here.
	 */
	private Fragment getSplitScreenFragment() {
		if(splitScreenFragment == null) {
			splitScreenFragment = new BaseSplitScreenFragment();
		} else {
			if(!fragmentStack.isEmpty() && fragmentStack.peek() instanceof BaseSplitScreenFragment) {
				splitScreenFragment = (BaseSplitScreenFragment)fragmentStack.peek();
			}
		}
		return splitScreenFragment;
	}

	/*************************************************************************
	 * Load the vault view
	 */
	private void loadCategoryView(Bundle info, int addItemType) {
		// showError is false here, while loadVaultOrLogin passes true for the non-empty local
		// vault path.
		postFragmentLoad(getCategoryViewFragment(addItemType, false), info, addItemType);
	}
	
	/**
	 * Three paths: a non-empty local vault loads the category view on the main thread; an empty
	 * vault with no network shows the retry dialog; otherwise the access token is checked on a
	 * background thread before loading.
	 */
	private void loadVaultOrLogin(Bundle info, int addItemType) {
		if (!VaultManager.Companion.getInstance().isLocalVaultEmpty()) {
			postFragmentLoad(getCategoryViewFragment(addItemType, true), info, addItemType);
			return;
		} else if (!IdscUtils.isNetworkAvailable(hostActivity)) {
			showErrorDialogAsync(hostActivity.getResources().getString(R.string.no_internet_connection), false, info, addItemType);
			
			return;
		}
		
		AsyncHandler.post(new Runnable() {

			@Override
			public void run() {
				loadCategoryOnAccessToken(info, addItemType);
			}
		});
	}
	
	/**
	 * setCustomAnimations takes enter, exit, pop-enter and pop-exit in that order; for FADE_IN_OUT
	 * the 0 pop-exit means no animation on that step. NO_ANIMATION returns the transaction
	 * untouched. ZOOM_IN and ZOOM_OUT set the same four resources.
	 */
	private FragmentTransaction applyAnimation(FragmentTransaction ft, FragmentAnimation animation) {
		switch (animation) {
		case SLIDE_FROM_RIGHT:
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
					R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		case SLIDE_FROM_LEFT:
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
					R.anim.slide_right_in, R.anim.slide_left_out);
			break;
			case SLIDE_FROM_DOWN:
				ft.setCustomAnimations(R.anim.slide_up_from_bottom_out, R.anim.slide_up_from_bottom,
					R.anim.slide_down_from_top_out, R.anim.slide_down_from_top);
				break;
			case SLIDE_FROM_UP:
				ft.setCustomAnimations(R.anim.zoom_from_in, R.anim.zoom_from_out,
					R.anim.zoom_from_in_reverse, R.anim.zoom_from_out_reverse);
				break;
			case FADE_IN_OUT:
				ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
						R.anim.fade_out, 0);
				break;
			case ZOOM_IN:
				ft.setCustomAnimations(R.anim.zoom_from_in, R.anim.zoom_from_out,
						R.anim.zoom_from_in, R.anim.zoom_from_out);
			case ZOOM_OUT:
				ft.setCustomAnimations(R.anim.zoom_from_in, R.anim.zoom_from_out,
						R.anim.zoom_from_in, R.anim.zoom_from_out);
				break;
			case NO_ANIMATION:
				break;
		default:
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
					R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		}
		return ft;
	}

	/**
	 * Pops one entry, so the stack must not be empty or Stack throws EmptyStackException. Example:
	 * a screen pushed with SLIDE_FROM_RIGHT comes back with SLIDE_FROM_LEFT. FADE_IN_OUT, ZOOM_OUT
	 * and any other value without a case fall to the default, SLIDE_FROM_RIGHT.
	 */
	private FragmentAnimation reverseAnimation() {
		FragmentAnimation animation = animationStack.pop();
		switch (animation) {
			case SLIDE_FROM_RIGHT:
				return FragmentAnimation.SLIDE_FROM_LEFT;
			case SLIDE_FROM_LEFT:
				return FragmentAnimation.SLIDE_FROM_RIGHT;
			case SLIDE_FROM_UP:
				return FragmentAnimation.SLIDE_FROM_DOWN;
			case SLIDE_FROM_DOWN:
				return FragmentAnimation.SLIDE_FROM_UP;
			case ZOOM_IN:
				return FragmentAnimation.ZOOM_OUT;
			case NO_ANIMATION:
				return FragmentAnimation.NO_ANIMATION;
			default:
				return FragmentAnimation.SLIDE_FROM_RIGHT;
		}
	}

	 
	/**
	 * Recomputes the view type from the top of fragmentStack and stores it, which also updates the
	 * button; it returns false, changing nothing, when the stack is empty.
	 */
	private boolean restoreTopFragment(Bundle info)	{
		if (fragmentStack != null && !fragmentStack.isEmpty()) {
			Fragment fragment = fragmentStack.peek();
			Log.d(TAG, "**** SliderMgr : poped fragment == "+fragment);
			VaultView viewType = resolveViewType(fragment, info);
			setViewState(viewType);
			return true;
		}
		return false;
	}
	/**
	 * Stack.search gives the 1-based distance from the top, so the loop pops one entry fewer than
	 * that distance. Example: with A, B, C bottom to top and target A, search returns 3, and C and
	 * B are popped, leaving A on top. A tag not found in the stack leaves it unchanged.
	 */
	private void trimBackStackTo(String fragmentTag){
        Fragment destinationFragment = findFragmentByName(fragmentTag);
        if (destinationFragment != null) {
            int topEntryIndex = fragmentStack.search(destinationFragment);
            for (int i = 1; i < topEntryIndex; i++) {
                fragmentStack.pop();
            }
        }
    }
	/**
	 * Stack iteration runs from the bottom, so with duplicates the oldest fragment whose simple
	 * class name matches is returned.
	 */
	private Fragment findFragmentByName(String fragmentTag){
        for (Fragment stackFragment : fragmentStack) {
            if (stackFragment.getClass().getSimpleName().equals(fragmentTag)) {
                return stackFragment;
            }
        }
        return null;
    }
	
	/**
	 * Every state other than signed-out sends the active ping and tells the accounts screen that
	 * auth changed. Signed-out rebuilds the stack only when the state changed since the last call,
	 * and then starts seamless sign-in when auto sign-in is supported and the last logout came
	 * from an error. The button is shown only for STATE_VAULT_LOADED, and lastState is updated
	 * last.
	 */
	private void applyState(Bundle bundle) {
		int state = getState();
    	if(state != STATE_NORTON_NOT_LOAD) {
    		com.lanretro.ping.PingImplement.getInstance().checkAndSendActivePing(hostActivity);
			notifyAccountsAuthChanged();
    	}

		switch (state) {
		case STATE_NORTON_NOT_LOAD:
			if (isStateChanged()) {
				clearFragmentStack();
				Fragment fragment = getCategoryViewFragment(STATE_NORTON_NOT_LOAD, true);
				showFragment(fragment, bundle, FragmentAnimation.SLIDE_FROM_RIGHT);
				if (SSAutoSignIn.isAutoSignInSupported(hostActivity)
						&& com.lanretro.mobile.idsafe.util.Utils.isFromErrorLogout(hostActivity))
					CloudConnectUtils.launchCCTSeamlessSignIn(hostActivity,
							CloudConnectUtils.CCFlowType.ACTION, CloudConnectUtils.SEAMLESS_CCT_LOGIN_TYPE.AUTO_FILL, null);
			}
        	break;
			
		case STATE_VAULT_LOADED:
			// The check short-circuits: with a non-null bundle nothing is shown, and showFragment
			// runs only when RNHostFragment is not already on top. Vault info is cleared when the
			// top was already RNHostFragment or an existing instance was brought back.
			if (bundle == null && (isFragmentOnTop(RNHostFragment.class)
					|| showFragment(getCategoryViewFragment(STATE_VAULT_LOADED, true), bundle, FragmentAnimation.NO_ANIMATION))) {
				notifyVaultInfoCleared();
			}

			// Independent of the branch above, a loaded vault moves to the web page screen when
			// the host asks for the browser.
			if( hostActivity.isToShowBrowser()) {
				Workspace workspace = hostActivity.getWorkSpace();
				if( workspace != null ) {
					workspace.moveToWebPageScreen();
				}
			}
			break;
			
		case STATE_VAULT_NOT_LOAD:
			// STATE_VAULT_NOT_LOAD doubles as the addItemType, which getCategoryViewFragment later
			// uses to decide whether missing vault info yields null.
			loadVaultOrLogin(bundle, STATE_VAULT_NOT_LOAD);
			break;
				
		}
		
		if ( state == STATE_VAULT_LOADED )
			setMagicButtonVisible(View.VISIBLE, bundle);
		else
			setMagicButtonVisible(View.GONE, bundle);
		
       	lastState = state;
	}
	
	/**
	 * Sets the named flag to true in the caller's bundle itself, or in a new bundle when none is
	 * given, before adding the fragment.
	 */
	private void addFragmentWithFlag(Fragment fragment,
			Bundle info, FragmentAnimation animation, String name) {
		Bundle args = info;
		if (args == null)
			args = new Bundle();
		args.putBoolean(name, true);
		addFragment(fragment, args, animation);
	}
	/**
	 * The bundle is kept by reference, so changes the caller makes to it later show up when the
	 * event is replayed.
	 */
	private void queueEvent(int eventId, Bundle eventBundle) {
		PendingEvent pendingEvent = new PendingEvent();
		PendingEvent.setEventId(pendingEvent, eventId);
		PendingEvent.setEventBundle(pendingEvent, eventBundle);
		pendingEvents.add(pendingEvent);
	}
	
	/**
	 * Runs refreshVaultCaches off the calling thread through AsyncHandler.post.
	 */
	private void refreshCacheAsync(final boolean changedOnDataChange) {
		 AsyncHandler.post(new Runnable() {
             @Override
             public void run() {
            	 refreshVaultCaches(changedOnDataChange);
             }
         });
	}
	
	/**
	 * Returns true if the fragment was already on the back stack and was brought back to the top
	 */
	private boolean showFragment(Fragment fragment, Bundle info, FragmentAnimation animation) {
		// Null gives false. If the FragmentManager state is already saved, it also returns false
		// and nothing is shown. An existing instance on fragmentStack receives the new fragment's
		// arguments. When no back-stack entry carries the class name, the fragment is added and
		// false is returned; otherwise the entries above it are popped and fragmentStack is
		// trimmed to match.
		if (fragment == null) {
			return false;
		}
		FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
		Fragment current = findFragmentByName(fragment.getClass().getSimpleName());
		if(fragmentManager.isStateSaved()) {
			return false;
		}
		
		if(current!=null) {
			current.setArguments(fragment.getArguments());
		}
		if (!fragmentManager.popBackStackImmediate(fragment.getClass()
				.getSimpleName(), 0)) {
			addFragment(fragment, info, animation);
			return false;
		}
		trimBackStackTo(fragment.getClass().getSimpleName());
		return true;
	}
	public Stack<Fragment> getFragmentStack() {
		return fragmentStack;
	}
	/**
	 * Collects vault info, account data, device info and the EULA flag as initial props for the
	 * React host. Null comes back only in STATE_VAULT_NOT_LOAD when the vault wrapper has no info;
	 * other states pass a null vault info bundle through. The recovery-notification flag is set
	 * only when the launching intent has extras.
	 */
	public Fragment getCategoryViewFragment(int state, boolean showError) {
		
		VaultWrapper vaultWrapper = ReactWrapperManager.getWrapper(VaultWrapper.class);
		AccountsWrapper accountWrapper = ReactWrapperManager.getWrapper(AccountsWrapper.class);
		DeviceInfoWrapper deviceInfoWrapper = ReactWrapperManager.getWrapper(DeviceInfoWrapper.class);

		Bundle initialProps = new Bundle();

		Bundle vaultInfo = vaultWrapper.getVaultInfoBundle(showError);
		if (vaultInfo == null && state == STATE_VAULT_NOT_LOAD)
			return null;

		initialProps.putBundle("vaultInfo", vaultInfo);
		initialProps.putBundle("accountsData", accountWrapper.getAccountDataBundle());
		initialProps.putBundle("deviceInfo", deviceInfoWrapper.getDeviceInfoBundle());
		initialProps.putBoolean("isEulaAccepted", LicenseManager.isEulaAccepted());

		if(hostActivity != null && hostActivity.getIntent() != null && hostActivity.getIntent().getExtras() != null) {
			initialProps.putBoolean("isRecoveryNotificationOpened",  hostActivity.getIntent().getExtras().containsKey("vaultRecoveryNotification"));
		}

		return RNHostFragment.newInstance("NortonPasswordManager", initialProps);
	}
	
	/**
	 * Notify accounts screen that auth status changed
	 */
	private void notifyAccountsAuthChanged() {
		AccountsWrapper accountsWrapper = ReactWrapperManager.getWrapper(AccountsWrapper.class);
		accountsWrapper.notifyAuthStatusChanged(null);
	}
	
	private void notifyVaultInfoCleared() {
		notifyVaultInfoChanged2(null);
	}

	/**
	 * Notify vault wrapper that vault info changed
	 */
	private void notifyVaultInfoChanged2(String vaultInfoChangeMessage) {
		VaultWrapper vaultWrapper = ReactWrapperManager.getWrapper(VaultWrapper.class);
		vaultWrapper.notifyVaultInfoChanged(vaultInfoChangeMessage);
	}

	/**
	 * Returns the simple class name of the top fragment. On a tablet with a split screen on top,
	 * the left pane's name is returned instead. The result is null for an empty stack or a missing
	 * left pane.
	 */
	public String getClassName() 
	{
		String className = null;
		if (fragmentStack != null) {
			if( !fragmentStack.isEmpty() )
			{
				Fragment fragment = fragmentStack.peek();
				if(Utils.isDeviceTypeTablet() && fragment instanceof BaseSplitScreenFragment) {
					fragment = ((BaseSplitScreenFragment)getSplitScreenFragment()).getCurrentLeftFragment();
				} 
				if(fragment != null)
					className = fragment.getClass().getSimpleName();
			}
			
		}

		return className;
	}
	
	private class StateSnapshot {
		
		private String firstValue = "-1";
		private String secondValue = "-1";
		private String thirdValue = "-1";
		private String fourthValue = "-1";
	}
	
	 /**
	  * Chooses the tutorial activity by device type: the tablet page on tablets and the phone page
	  * otherwise.
	  */
	 public Class<?> getTutorialPageClass() {
		 ConfigurationManager configManager = ConfigurationManager.getInstance();
	    	if (configManager.isDeviceTypeTablet()) {
	    		return TabletTutorialPageActivity.class;
	    	} else {
	    		return PhoneTutorialPageActivity.class;
	    	}
	    }
	/**
	 * SSO sign-in is checked first, so an open or closed vault does not matter while signed out;
	 * when signed in, an open vault gives STATE_VAULT_LOADED and a closed one
	 * STATE_VAULT_NOT_LOAD.
	 */
	public int getState() {
		if (!SSOAccountInfo.INSTANCE.isSSOLoggedIn())
			return STATE_NORTON_NOT_LOAD;
		else if (VaultManager.Companion.getInstance().isVaultOpen())
			return STATE_VAULT_LOADED;
		else
			return STATE_VAULT_NOT_LOAD;
	}
	  
	public boolean isMagicMenuShowing() {
			return magicMenuShowing;
	}
	  
	public void setMagicMenuShowing(boolean magicMenuShowing) {
			this.magicMenuShowing = magicMenuShowing;
	}
	  
	public MagicButtonMenu getMagicMenu() {
		return magicMenu;
	}

	/**
	 * Opens the custom menu if the given screen point lies inside the visible magic button
	 */
	public boolean checkIfMagicButtonClicked(float x, float y) {
		if (magicButton != null && magicButton.getVisibility() == View.VISIBLE) {
			int[] location = {-1, -1};
			magicButton.getLocationOnScreen(location);
			int left = location[0];
			if (x > left && left + magicButton.getWidth() > x
					&& location[1] + magicButton.getHeight() > y && location[1] < y) {
				setCustomMenu(magicButton);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds a container to the parent of the workspace view, which must be a FrameLayout or the
	 * cast throws. Container and button both start hidden. A click in the browser view with
	 * fillable login or identity data opens the matching assistant, with login taking priority;
	 * any other click opens the custom menu.
	 */
	public void createMagicButton() {


		FrameLayout baseLayout = (FrameLayout)hostActivity.findViewById(R.id.workspace).getParent();

		magicButtonContainer = new FrameLayout(hostActivity);
		magicButtonContainer.setId(99);
		magicButton = new ImageButton(hostActivity);
		magicButton.setId(100);
		FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);

		updateMagicButtonBackground();
		magicButton.setLayoutParams(containerParam);
		magicButtonContainer.addView(magicButton, params);
		baseLayout.addView(magicButtonContainer);
		magicButtonContainer.setVisibility(View.GONE);
		magicButton.setVisibility(View.GONE);

		magicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The active tab is cast to BaseBrowser; a null tab leaves both availability flags
				// false, so the click falls through to the custom menu.
				BaseBrowser browser = (BaseBrowser)BaseTabManager.getInstance().getActiveTabFragment();
				boolean isLoginAvailable = browser!=null ?  browser.isLoginAvailable() : false;
				boolean isIdentityAvailable = browser!=null ? browser.isIdentitiesAvailable() : false;
				BrowserExtension browserExtension = browser!=null ? browser.getBrowserExtension() : null;
				if (getCurrentView() == VaultView.BROWSER && (isLoginAvailable || isIdentityAvailable) && browserExtension != null) {
					setMagicButtonGlow();
					if(isLoginAvailable)
						browserExtension.showLoginAssistant();
					else if(isIdentityAvailable)
						browserExtension.showFillAssistant();
				}
				else {
					setCustomMenu(v);
				}
			}
		});

		// Runs on every layout pass. The keypad height is the root height minus the visible frame
		// height. Example: a root of 2000 and a frame from 0 to 1200 give 800, which is over 350,
		// so the button is hidden. On the web screen the button is hidden while the tab manager is
		// open, video plays full screen or the footer is hidden. Otherwise it re-resolves the top
		// fragment to reset the button.
		magicButtonContainer.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {

								Rect r = new Rect();

								magicButtonContainer
										.getWindowVisibleDisplayFrame(r);

								int screenHeight = magicButton.getRootView()
										.getHeight();

								// r.bottom is the position above soft keypad
								// or device button.
								// if keypad is shown, the r.bottom is smaller
								// than that before.
								int keypadHeight = screenHeight
										- (r.bottom - r.top);

								if (keypadHeight > 350) {
									magicButtonContainer
											.setVisibility(View.GONE);
									magicButton.setVisibility(View.GONE);
								} else if (hostActivity.isWebScreenShowing()) {
									if(hostActivity.getSupportFragmentManager().findFragmentByTag("TabMgr")!=null) {
										setMagicButtonVisible(View.GONE,
												null);
									}else{
										BaseBrowser browser = (BaseBrowser)BaseTabManager.getInstance().getActiveTabFragment();
										if(browser!=null && browser.isVideoPlayingFullScreen()) {
											setMagicButtonVisible(View.GONE,
													null);
										}else if(browser!=null && browser.isFooterShowing()==false){
											setMagicButtonVisible(View.GONE,
													null);
										}
										else {
											Bundle info = new Bundle();
											info.putBoolean("DontChangeAlpha", true);
											setMagicButtonVisible(
													View.VISIBLE, info);
										}
									}
								} else {
									if(fragmentStack != null &&  !fragmentStack.isEmpty()) {
										Fragment fragment = fragmentStack.peek();
										resolveViewType(fragment, null);
									}
								}
							}
						});

	}


	/**
	 * Plain drawable by device type; setMagicButtonGlow switches to the notification variant.
	 */
	private void updateMagicButtonBackground() {
		if (ConfigurationManager.getInstance().isDeviceTypeTablet()) {
			magicButton.setBackgroundResource(R.drawable.magic_menu_tablet_btn);
		} else {
			magicButton.setBackgroundResource(R.drawable.magic_menu_btn);
		}
	}

	@SuppressLint("NewApi")
		
	public void setCustomMenu(View v) {
		if (ConfigurationManager.getInstance().isDeviceTypePhone()) {
			return;
		}

		//Lazy loading of magicMenu
		if (magicMenu == null) {
			magicMenu = new IDSafeMagicButtonMenu(hostActivity,
					hostActivity.getLayoutInflater());
		}

		magicMenu.showCustomMenu(v);

		magicButton.animate().alpha(0.0f).setDuration(500);

		this.setMagicMenuShowing(magicMenu.isMenuShowing());
	}


	/**
	 * Outside the browser view the method returns false without touching the button. The
	 * availability flags are read on the calling thread, and the views are updated on the UI
	 * thread. The return value says whether login or identity data was found, which the fade
	 * handler uses to skip fading.
	 */
	public boolean setMagicButtonGlow() {
		if (getCurrentView() != VaultView.BROWSER)
			return false;
		
		BaseBrowser browser = (BaseBrowser)BaseTabManager.getInstance().getActiveTabFragment();
		final boolean  isLoginAvailable = browser==null ? false : browser.isLoginAvailable();
		final boolean  isIdentityAvailable = browser==null ? false : browser.isIdentitiesAvailable();
		hostActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (isLoginAvailable || isIdentityAvailable) {
					magicButton.setVisibility(View.VISIBLE);
					magicButtonContainer.setVisibility(View.VISIBLE);
					eventHandler.removeMessages(1);
					if (ConfigurationManager.getInstance()
							.isDeviceTypeTablet()) {
						magicButton
								.setBackgroundResource(R.drawable.magic_menu_tablet_notification_btn);
					} else {
						magicButton
								.setBackgroundResource(R.drawable.magic_menu_notification_btn);
					}

					Utils.setAlphaForView(magicButton, 1f);
				} else {
					magicButton.setVisibility(View.GONE);
					magicButtonContainer.setVisibility(View.GONE);
				}
			}
		});
		return isLoginAvailable || isIdentityAvailable;
	}
	
	/**
	 * Show requests are ignored unless the stored current view is BROWSER, while hide requests
	 * always go through to forceSetMagicButtonVisible.
	 */
	public void setMagicButtonVisible(int visibility, Bundle bundle) {

		if (visibility == View.VISIBLE
				&& getCurrentView() != VaultView.BROWSER) {
			return;
		}

		forceSetMagicButtonVisible(visibility, bundle);
	}
	  
	  /**
	   * The view must be non-null, since its name is written to ConfigurationManager under
	   * appState.
	   */
	  public void setViewState(VaultView viewState) {
		    previousView = currentView;
		    currentView = viewState;
		    ConfigurationManager.getInstance().setCurrentState(
					currentView.toString(), "appState");
		  }
	 
		/*******************************************************************************************
		 * Returns true if the gesture to open the browser is enabled
		 * 
		 * @return
		 */
		public boolean isBezelSwipeAllowed() {
			return enableGuestureToOpenBrowser;
		 }

		/**
		 * Pops the top first, so the stack must not be empty. The container is then replaced with
		 * the new top, using the reverse of the last pushed animation, and no back-stack entry is
		 * added. False comes back once the stack is empty after the pop.
		 */
		public boolean onBackPressed() {
			fragmentStack.pop();
			if (fragmentStack.size() > 0) {
				FragmentTransaction ft = hostActivity
						.getSupportFragmentManager().beginTransaction();
				FragmentAnimation reverseAnimation = reverseAnimation();
				ft = applyAnimation(ft, reverseAnimation);
				ft.replace(R.id.slidebar_container, fragmentStack.peek());
				ft.commit();
				return true;
			}
			return false;
		}

	 	 
		 /**
		  * Returns false unconditionally.
		  */
		 public boolean isPinInterstitialShowing() {
				return false;
			 }
		 /**
		  * Compares exact classes, so a subclass of fragmentClass on top does not match.
		  */
		 public boolean isFragmentOnTop(Class fragmentClass) {
			 if (fragmentStack != null && fragmentStack.size()>0){
				 Fragment top = fragmentStack.peek();
				 return top.getClass().equals(fragmentClass);
			 }
			 return false;
		 }
	//************************************************************************
		/**
		 * Event Handler : Don't add code to this function, implement them inside a
		 *                 specific Class having correspondent.
		 */
		//************************************************************************
	  public void onEvent(int eventId, Bundle info) {
		  // Events that arrive in the background are only queued and leave the button unchanged;
		  // HANDLE_PENDING_EVENTS replays them later.
		  if (!hostActivity.isForeground()) {
			  queueEvent(eventId, info);
			  return;
		  }

		  Log.d(TAG,"**** SliderMgr : event == "+eventId);
		  // The button is hidden before the switch runs, so only cases that explicitly show it
		  // again end with it visible.
		  setMagicButtonVisible(View.GONE, info);
		  Fragment fragment;
		  switch (eventId) {
			  case SliderPanelEventListener.LOGIN_NORTON_ACCOUNT:
			  case SliderPanelEventListener.RETURN_TO_LOGIN_NORTON_ACCOUNT:
			  // Sign-in and open-vault events all route through applyState, which picks the screen
			  // from the live state rather than from the event id.
			  case SliderPanelEventListener.OPEN_VAULT:
				  applyState(info);
				  break;
			  case SliderPanelEventListener.CATEGORY_VIEW_LIST:
				  setMagicButtonVisible(View.VISIBLE, info);
				  setViewState(VaultView.MY_VAULT);
				  applyState(info);
				  break;
			  case SliderPanelEventListener.RESET:
				  clearFragmentStack();
				  break;
			  case SliderPanelEventListener.TOTURIAL_PAGE:
				  Intent intent = new Intent(hostActivity, getTutorialPageClass());
				  hostActivity.startActivity(intent);
				  break;
			  case SliderPanelEventListener.SHOW_BROWSER:
				  setViewState(VaultView.BROWSER);
				  setMagicButtonVisible(View.VISIBLE, info);
				  break;
				  //  Pop the systack by one
			  case SliderPanelEventListener.POPUP_SATACK:
				  if (hostActivity.getSupportFragmentManager().getBackStackEntryCount()>1) {
					  if(this.popBackStackForEvent(info)) {
						  if (!fragmentStack.isEmpty()) {
							  Log.d(TAG, "fragment stack being popped with size : "
									  + fragmentStack.size());
							  for (Fragment f : fragmentStack) {
								  Log.d(TAG, "Fragment on Stack : "
										  + f.getClass().toString());
							  }
							  fragmentStack.pop();
							  restoreViewState(info);
						  }
						  if (fragmentStack.isEmpty()) {
							  SentryLogcatAdapter.e(TAG,
									  "popup an empty fragmentStack!");
						  }
					  }
				  }else{
					  if(hostActivity.getWorkSpace() != null)
					  {
						  Intent startMain = new Intent(Intent.ACTION_MAIN);
						  startMain.addCategory(Intent.CATEGORY_HOME);
						  startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  // The home intent is started only when something can resolve it, and a
						  // SecurityException is logged instead of thrown.
						  if(Utils.isCallable(startMain, hostActivity))
						  {
							  try {
								  hostActivity.startActivity(startMain);
							  } catch (SecurityException e) {
								  SentryLogcatAdapter.e(TAG, "Error : "+e.getMessage());
							  }
						  }
					  }
				  }
				  break;
			  // Tablets get a new split screen with the category view as its left pane. Phones
			  // replace the content only when info is null, so a transition with a bundle changes
			  // the view state and the button but not the screen.
			  case SliderPanelEventListener.CATEGORY_VIEW_LIST_TRANSISTION:
				  setViewState(VaultView.MY_VAULT);
				  setMagicButtonVisible(View.VISIBLE, info);
				  if(Utils.isDeviceTypeTablet()) {
					  replaceFragment(newSplitScreenFragment(), info,
							  FragmentAnimation.SLIDE_FROM_RIGHT);
					  splitScreenFragment.addLeftFragment(getCategoryViewFragment(STATE_VAULT_LOADED, true));
				  } else if (info == null) {
					  replaceFragment(getCategoryViewFragment(STATE_VAULT_LOADED, true), info,
							  FragmentAnimation.NO_ANIMATION);
				  }
				  break;
			  case SliderPanelEventListener.LOGIN_PASSWORD_SETTINGS:
				  // 7-inch devices replace the content, while others add the settings screen on
				  // top with the VIEW_ITEM flag set in its arguments.
				  if(Utils.is7Inch(hostActivity)) 
					  replaceFragment(newBrowserSettingsFragment(), info,
							  FragmentAnimation.SLIDE_FROM_RIGHT);
				  else
					  addFragmentWithFlag(newBrowserSettingsFragment(), info,
							  FragmentAnimation.SLIDE_FROM_RIGHT, VIEW_ITEM);

				  break;
			  case SliderPanelEventListener.SHOW_HELP :

				  if(Utils.is7Inch(hostActivity)) 
					   addFragment(newHelpOptionsFragment(), info,
							   FragmentAnimation.SLIDE_FROM_UP);
				  else
				  addFragmentWithFlag(newHelpOptionsFragment(), info,
						  FragmentAnimation.SLIDE_FROM_UP, "");

				  // This only takes effect when the current view is already BROWSER, since
				  // setMagicButtonVisible drops show requests otherwise.
				  setMagicButtonVisible(View.VISIBLE, info);

				  break;
			  case SliderPanelEventListener.REMOVE_BASE_SPLIT_RIGHT_VIEW:
				  ((BaseSplitScreenFragment)getSplitScreenFragment()).removeRightFragment();
				  break;
			  case SliderPanelEventListener.SHOW_CUSTOM_WEBVIEW: 
			  {
				  addFragment(newCustomWebViewFragment(), info, FragmentAnimation.SLIDE_FROM_RIGHT);
			  }
			  break;
			  // Recognised but deliberately takes no action, so it is not logged as an unknown
			  // event.
			  case SliderPanelEventListener.SHOW_NOTIFICATION_ERROR:
				  break;
			  case SliderPanelEventListener.HANDLE_CLOSE_VAULT:
			  case SliderPanelEventListener.HANDLE_VAULT_RESET:
			  {
				  closeVaultAndRefresh();
			  }
			  break;

			  case SliderPanelEventListener.HANDLE_AUTH_EXPIRED:
				  // info must be non-null here; the auth-expire message string is passed as the
				  // logout source.
				  logoutOnAuthExpired(info.getString("com.lanretro.idsafe.authexpire.message"));
				  break;

			  case SliderPanelEventListener.HANDLE_VAULT_CHANGE_ERROR: {
				  // info must be non-null here too, since the error id is read from it directly.
				  int errorType = info.getInt(EXTRA_INT_VALUE_ERROR_ID);
				  handleVaultChangeError(errorType);
				  break;
			  }

			  // applyState first picks the screen for the current state, then the view type is
			  // recomputed from whatever ends up on top.
			  case SliderPanelEventListener.SET_CONTENT:
				  applyState(info);
				  restoreTopFragment(info);
				  break;
			  case SliderPanelEventListener.CLOSE_PANEL:
				  hostActivity.closeSliderPanel();
				  break;
			  case SliderPanelEventListener.SHOW_MAGIC_BUTTON:
				  setMagicButtonVisible(View.VISIBLE, info);
				  break;
			  case SliderPanelEventListener.HIDE_MAGIC_BUTTON:
				  setMagicButtonVisible(View.GONE, info);
				  break;
			  case SliderPanelEventListener.HANDLE_VAULT_CHANGE_ON_DATA_CHANGE:
			  {
				  // Requires a non-null info, which handleVaultChangeOnDataChange reads directly.
				  setMagicButtonVisible(View.VISIBLE,info);
				  handleVaultChangeOnDataChange(info);
				  break;
			  }

			  case SliderPanelEventListener.HANDLE_PENDING_EVENTS:
				  handlePendingEvents();
				  break;

			  case SliderPanelEventListener.HANDLE_SSL_EXCEPTION: {
				  handleCertificateError();
				  break;
			  }

			  case SliderPanelEventListener.HANDLE_VAULT_PASSWORD_CHANGE : {
				  handleVaultPasswordChange(info);
			  }
			  break;
			  case SliderPanelEventListener.RN_VAULT_HOME: {
				  // Here the vault info bundle is passed directly as the initial props, unlike
				  // getCategoryViewFragment, which nests it under vaultInfo with account and
				  // device data.
				  fragment = RNHostFragment.newInstance("NortonPasswordManager",
						  ReactWrapperManager.getWrapper(VaultWrapper.class).getVaultInfoBundle(true));
				  addFragment(fragment, null, FragmentAnimation.FADE_IN_OUT);
			  }
			  break;
			  case SliderPanelEventListener.RESET_PASSWORD_RECOMMENDATION:
				  addFragment(newResetPasswordRecommendationFragment(), info,
						  FragmentAnimation.SLIDE_FROM_RIGHT);
				  break;
			  case SliderPanelEventListener.RESET_PASSWORD_RECOMMENDATION_KB_LINK:
				  replaceFragment(newResetPasswordKBFragment(), info,
						  FragmentAnimation.SLIDE_FROM_RIGHT);
				  break;
			  case SliderPanelEventListener.RESET_PASSWORD_RECOMMENDATION_LEARN_MORE:
				  addFragment(newResetPasswordRecommendationFragmentLearnMore(), info,
						  FragmentAnimation.SLIDE_FROM_RIGHT);
				  break;
			  case SliderPanelEventListener.DEVICE_REG_RESULT:
				  addFragment(newDeviceRegResultFragment(), info,
						  FragmentAnimation.SLIDE_FROM_DOWN);
				  break;
			  case SliderPanelEventListener.NOTIFICATION_PERMISSION_SUCCESS:
				  addFragment(newNotificationPermissionFragment(), info,
						  FragmentAnimation.SLIDE_FROM_DOWN);
				  break;
			  default:
				  SentryLogcatAdapter.e(TAG, "unknow type of event "+eventId);
				  break;
		  }

		  // Debug logging of the whole stack, bottom to top, after every dispatched event.
		  Iterator<Fragment> iterator = fragmentStack.iterator();
		  while (iterator.hasNext()) {
			  Log.d(TAG, "Fragment on Stack : "
					  + iterator.next().getClass().toString());
		  }
		  Log.d(TAG, String.format("### - onEvent - previousState: %s, newState: %s", previousView, currentView));
	  }


	/**
	 * Returns false without a workspace. A split screen with more than one back-stack entry
	 * handles the key itself, and a custom web view consumes it while it has history to go back
	 * to. Otherwise, away from the web screen, a POPUP_SATACK event is sent; while dragging, the
	 * web page screen is restored. Any other case returns false so the activity handles the key.
	 */
	public boolean handleBackPressed() {
		Workspace workspace = hostActivity.getWorkSpace();
		if (workspace == null) {
			return false;
		}
		if (fragmentStack != null && !fragmentStack.isEmpty()) {
			Fragment peekFragment = fragmentStack.peek();
			if (peekFragment instanceof BaseSplitScreenFragment) {
				if (hostActivity.getSupportFragmentManager()
						.getBackStackEntryCount() > 1) {
					Log.d(TAG,
							"Handle Back Press from the BaseSplitScreenFragment");
					((BaseSplitScreenFragment) peekFragment).onBackKeyPressed();
					return true;
				}
			} else if (peekFragment instanceof BaseCustomWebView) {
				BaseCustomWebView customWebView = (BaseCustomWebView) peekFragment;
				if (customWebView.goBack()) {
					return true;
				}
			}
			if (!workspace.isWebScreenShowing())
				restoreTopFragment(null);
		} else {
			SentryLogcatAdapter.e(TAG, "Fragment stack is null or empty.");
		}

		if (!workspace.isWebScreenShowing()) {
			onEvent(SliderPanelEventListener.POPUP_SATACK, null);
			return true;
		} else if (workspace.isDraging()) {
			workspace.moveToWebPageScreen();
			return true;
		}

		return false;
	}

	/**
	 * Besides restoring the view type, on tablets this re-points splitScreenFragment at a split
	 * screen now on top, so later pane operations reach the visible instance.
	 */
	private void restoreViewState(Bundle info) {
		if (!fragmentStack.isEmpty()){
			if (restoreTopFragment(info)) {
				if(Utils.isDeviceTypeTablet()) {
					if(!fragmentStack.isEmpty() && fragmentStack.peek() instanceof BaseSplitScreenFragment) {
						splitScreenFragment = (BaseSplitScreenFragment) fragmentStack.peek();
					}
				}
			}
		}
	}

	/**
	 * Picks an entry by position, with index 0 at the bottom. Example: three fragments outside the
	 * browser view give offset 2, so elementAt(1) is the one below the top; in the browser view
	 * the offset is 3, giving the top itself. A single fragment always gives index 0.
	 * resolveViewType also updates the button as a side effect.
	 */
	public VaultView getPreviousViewsState() {
		/* At least one fragment is added to the fragmentStack. */
		if (!fragmentStack.isEmpty()) {
			int offsetFromTopOfStack =  1;
			if (fragmentStack.size() > 1 ) {
				offsetFromTopOfStack = fragmentStack.size() - 1;
			}
			if ( currentView == VaultView.BROWSER && fragmentStack.size() > 1) {
				offsetFromTopOfStack++;
			}
			Fragment fragment = fragmentStack.elementAt(offsetFromTopOfStack-1);
			VaultView ret_val = resolveViewType( fragment, null);
			return ret_val;
		} else {
			return VaultView.UNDEFINED_VIEW;
		}
	}

	/**
	 * Null until the first setViewState; callers comparing with != BROWSER treat null as not the
	 * browser.
	 */
	public static VaultView getCurrentView() {
		return currentView;
	}

	/**
	 * Screen kinds stored through setViewState; resolveViewType yields SETTINGS_VIEW, BROWSER or
	 * UNDEFINED_VIEW, and MY_VAULT is set directly by the list events.
	 */
	public static enum VaultView {
		MY_VAULT,
		SETTINGS_VIEW,
		BROWSER,
		UNDEFINED_VIEW,
	}
}
