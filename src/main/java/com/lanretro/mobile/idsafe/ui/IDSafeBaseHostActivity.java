/*
 * Hosts the app's main screen: a workspace that moves between a slider panel and an in-app
 * browser, with React Native screens inside. Native code wires these screens to the vault, the
 * browser, sign-in and the slider panel. In onCreate it registers local broadcast receivers for
 * vault sync, vault reset, remote unlock, auth expiry, SSL errors, password changes and key store
 * errors. Each receiver turns its broadcast into SliderbarManager events, toasts and pings, and
 * onDestroy unregisters them all. React Native reaches native code through
 * screenListener.switchTo, which is registered only once ReactWrapperManager reports ready. The
 * resume and pause callbacks keep the foreground flag, the auto-logout timer, the clipboard
 * listener and cookie sync in step, and mComesFromCardIO suspends the timer for the length of a
 * card scan.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.alletor.mobile.signin.SSAutoSignIn;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.lanretro.biometric.AuthenticationListener;
import com.lanretro.biometric.AuthenticationResult;
import com.lanretro.biometric.BiometricManager;
import com.lanretro.biometric.exception.NoBiometricSupportedException;
import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.IdscAuthExpiredReceiver;
import com.lanretro.idsc.IdscMessageReceiver;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.IdscSSLExceptionReceiver;
import com.lanretro.idsc.IdscStoreKeyExceptionReceiver;
import com.lanretro.idsc.IdscVaultPasswordChangeReceiver;
import com.lanretro.idsc.IdscVaultResetReceiver;
import com.lanretro.idsc.NPWRemoteUnlockReceiver;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.AppVaultBridge;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.SafeBrowserApp;
import com.lanretro.mobile.idsafe.TimeBasedEventManager;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectUtils;
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsafe.common.AuthenticateVault;
import com.lanretro.mobile.idsafe.model.CreditCardInfo;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.qrcodescan.QrCodeHelper;
import com.lanretro.mobile.idsafe.service.NSBCfgChgReceiver;
import com.lanretro.mobile.idsafe.ui.seamlesssignin.SeamlessLoginUtils;
import com.lanretro.mobile.idsafe.util.APPVerifier;
import com.lanretro.mobile.idsafe.util.ClipboardWrapper;
import com.lanretro.mobile.idsafe.util.DataHolder;
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils;
import com.lanretro.mobile.idsafe.util.ScanCreditCardHelper;
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockVaultClient;
import com.lanretro.mobile.idsafe.wrapper.AccountsWrapper;
import com.lanretro.mobile.idsafe.wrapper.AppStateWrapper;
import com.lanretro.mobile.idsafe.wrapper.BiometricWrapper;
import com.lanretro.mobile.idsafe.wrapper.OnboardingWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactNativeNavigationWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsafe.wrapper.SettingsWrapper;
import com.lanretro.mobile.idsafe.wrapper.VaultRecoveryHelper;
import com.lanretro.mobile.idsafe.wrapper.VaultWrapper;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.NortonGestureHandler;
import com.lanretro.mobile.safebrowser.welcome.Command;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;
import com.lanretro.remotevaultunlock.vaultunlock.data.NotificationPayload;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.util.ResetPasswordKeyUtils;
import com.lanretro.vault.VaultManager;
import com.lanretro.vault.unlock.messages.Unlock;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Abstract base for the host screen. It receives workspace slide callbacks and slider panel
 * events, and subclasses must supply the layout through setActivityContentView.
 */
public abstract class IDSafeBaseHostActivity extends BaseHostActivity
        implements Workspace.SlidePanelStateChangeListener, SliderbarManager.SliderPanelEventListener {
    private static final String TAG = "BaseHostActivity";
    /**
     * Intent extra read in onCreate and onNewIntent to decide whether the browser should be shown.
     * onPause and a signed-out onNewIntent reset it to false.
     */
    public static final String INTENT_KEY_SHOW_BROWSER = "ShowBrowser";
    /**
     * Bundle key that marks slider event 33 as coming from a closed vault, used by closeVault and
     * setSlidePanelContent.
     */
    public static final String CLOSE_VAULT = "CloseVault";

    /**
     * Bundle key under which the reset and password-change receivers pass the broadcast action
     * string that caused the unlock screen.
     */
    public static final String UNLOCK_VAULT_INFO_KEY = "unlock_vault_info_key";
    /**
     * Bundle key telling the unlock screen whether ensureDefaultPin just wrote a default PIN
     * because none was set.
     */
    public static final String UNLOCK_VAULT_WAS_PIN_SETUP_KEY = "unlock_vault_was_pin_setup_key";

    /**
     * Set to true when React asks for a card scan. onPause then skips starting the auto-logout
     * timer for the pause caused by the scan screen, and clears the flag at its end so only that
     * one pause is affected. CreditCardScanCallback.onFailure also clears it. Being static, it is
     * shared by every instance of the activity.
     */
    public static boolean mComesFromCardIO=false;

    /**
     * Handles remote unlock broadcasts. One dialog and its two listeners are kept across
     * broadcasts, so a newer request updates the dialog already on screen instead of stacking a
     * second one.
     */
    public class RemoteUnlockReceiver extends NPWRemoteUnlockReceiver {
        AlertDialog remoteUnlockDialog;


        RemoteUnlockDialogClickListener acceptListener;
        RemoteUnlockDialogClickListener rejectListener;

        @Override
        public void onRemoteUnlock(String protoString, boolean inAppAlert) {
            // The broadcast carries JSON. Gson maps it to NotificationPayload, whose request
            // string is then parsed into an UnlockRequest to get a display time for the message.
            try {
                // Instance of Gson
                Gson gson = new Gson();
                // Parse Payload
                NotificationPayload payload = gson.fromJson(protoString, NotificationPayload.class);
                String protoData = payload.getRequest();
                Unlock.UnlockRequest unlockRequest = com.lanretro.mobile.idsafe.util.Utils
                        .parseUnlockRequestPayload(protoData);
                String timeFromUnlockRequest = com.lanretro.mobile.idsafe.util.Utils.getNotificationTime
                        (unlockRequest);
                // The dialog is shown only when the payload's account GUID matches the stored one
                // (ignoring case) and an SSO session is active. Any other request is handed to
                // TransparentActivity with the raw request string and the signin_dialog flag.
                if (IdscPreference.getNaGuid().equalsIgnoreCase(payload.getNaguid())
                        && SSOAccountInfo.INSTANCE.isSSOLoggedIn()) {
                    String message = IDSafeBaseHostActivity.this.getString(R.string.remote_unlock_more_info_message,
                            IDSafeBaseHostActivity.this.getString(R.string.passwordless_unlock_feature_name),
                            timeFromUnlockRequest, payload.getDesktopInfo().getLocation());
                    // A new dialog is built only when none exists or the previous one is no longer
                    // showing. Both listeners receive the same request string and differ only in
                    // action.
                    if (remoteUnlockDialog == null || !remoteUnlockDialog.isShowing()) {


                        acceptListener = new RemoteUnlockDialogClickListener(protoData, "accept");
                        rejectListener = new RemoteUnlockDialogClickListener(protoData, "reject");


                        remoteUnlockDialog
                                = com.lanretro.mobile.idsc.shared.util.Utils.createAlertDialog(
                                IDSafeBaseHostActivity.this,
                                R.drawable.icon_password_manager,
                                R.string.remote_unlock_alert_title,
                                message,
                                R.string.remote_unlock_accept_btn,
                                acceptListener,
                                R.string.remote_unlock_reject_btn,
                                rejectListener);
                        // Back and outside taps cannot close the dialog, so it ends only through
                        // accept or reject.
                        remoteUnlockDialog.setCancelable(false);
                        // For in-app alerts the dialog is shown after 500 ms through a Handler on
                        // the calling thread's looper. The finishing check runs when the runnable
                        // fires, because the activity may have started finishing during the delay.
                        if (inAppAlert) {
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (IDSafeBaseHostActivity.this != null &&
                                            !IDSafeBaseHostActivity.this.isFinishing()) {
                                        remoteUnlockDialog.show();
                                    }
                                }
                            }, 500);
                        } else
                            remoteUnlockDialog.show();
                    } else {
                        // A dialog is already visible, so its text and both listeners are switched
                        // to the newest request. A tap then answers the latest request rather than
                        // the one that first opened the dialog.
                        remoteUnlockDialog.setMessage(message);
                        acceptListener.setPayload(protoData);
                        rejectListener.setPayload(protoData);
                    }
                } else {
                    // Mismatched account or no SSO session: the sign-in flow in
                    // TransparentActivity takes over and receives the raw request.
                    Intent intent = new Intent(IDSafeBaseHostActivity.this, TransparentActivity.class);
                    intent.putExtra("signin_dialog", true);
                    intent.putExtra("proto_string", protoData);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure in parsing, formatting or showing ends here. It sends an error ping
                // with the exception message, and no dialog is shown.
                PingImplement.getInstance().remoteUnlockErrorMessage(IDSafeBaseHostActivity.this,
                        "remote_unlock_error_message", e.getMessage());
            }


        }

    }

    /**
     * Click handler for the remote unlock dialog. It holds the serialized request and the action
     * string. Only "accept" and "reject" (in any case) send a response, and any other action just
     * dismisses the dialog.
     */
    public class RemoteUnlockDialogClickListener implements DialogInterface.OnClickListener {

        String action;
        String payload;

        public RemoteUnlockDialogClickListener(String payload, String action) {
            this.payload = payload;
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if ("accept".equalsIgnoreCase(action) || "reject".equalsIgnoreCase(action)) {
                // The stored notification payload is cleared first, so the next onResume does not
                // rebroadcast a request the user has already answered.
                com.lanretro.mobile.idsafe.util.Utils.clearNotificationPayload(IDSafeBaseHostActivity.this);

                //Check the notification is expired or not, if expired then show error dialog , else handle the unlock request
                Unlock.UnlockRequest request = com.lanretro.mobile.idsafe.util.Utils.parseUnlockRequestPayload(payload);
                // The request's own timestamp decides expiry. An expired request gets a timeout
                // ping, and the method returns before any response goes out. The error dialog
                // appears only for accept, so a late reject fails silently.
                if (com.lanretro.mobile.idsafe.util.Utils.isNotificationExpired(request.getUTime())) {
                    SecureLogger2.log(Level.INFO, IDSafeBaseHostActivity.class.getName(), "OnClick", "Timeout Error: System Time" + System.currentTimeMillis() + " Notification Sent Time" + request.getUTime());
                    //Timeout message
                    PingImplement.getInstance().incrementByOne(IDSafeBaseHostActivity.this, "remote_unlock_request_response_timeout");
                    if ("accept".equalsIgnoreCase(action)) {
                        showRequestErrorDialog();
                    }
                    return;
                }

                // Counts approve and deny taps separately before the response is sent.
                if ("accept".equalsIgnoreCase(action)) {
                    PingImplement.getInstance().incrementByOne(IDSafeBaseHostActivity.this, "remote_unlock_request_approve_click_count");
                } else {
                    PingImplement.getInstance().incrementByOne(IDSafeBaseHostActivity.this, "remote_unlock_request_denied_click_count");
                }
                // The response is sent through RemoteUnlockVaultClient, whose callback gets either
                // a result or an exception.
                RemoteUnlockVaultClient client = new RemoteUnlockVaultClient(IDSafeBaseHostActivity.this);
                client.handleUnlockRequest(payload, action, (data, exception) -> {
                    // On failure the user sees the error dialog. The ping key carries the
                    // request's bump session id, for example "remote_unlock_error_message:(abc)"
                    // when that id is abc.
                    if (exception != null) {
                        SecureLogger2.log(Level.INFO, IDSafeBaseHostActivity.class.getName(), "OnClick", "Error Message:" + exception.getMessage());
                        showRequestErrorDialog();
                        PingImplement.getInstance().remoteUnlockErrorMessage(IDSafeBaseHostActivity.this,
                                "remote_unlock_error_message" + ":(" + request.getBumpSessionid() + ")",
                                exception.getMessage());
                    } else if (data != null && data.getStatusCode() == 200) {
                        PingImplement.getInstance().
                                incrementByOne(IDSafeBaseHostActivity.this, "remote_unlock_request_sent_success");
                    }
                });
                // The active ping is sent right after the request starts and does not wait for the
                // async callback.
                com.lanretro.ping.PingImplement.getInstance().checkAndSendActivePing(IDSafeBaseHostActivity.this);
            }
            // Reached for both answered requests and unknown actions. The expired path returns
            // before this line.
            dialog.dismiss();
        }

        /**
         * Shows a one-button error dialog. It is skipped while the activity is finishing, since a
         * dialog cannot attach to a window that is going away.
         */
        private void showRequestErrorDialog() {
            if (!IDSafeBaseHostActivity.this.isFinishing()) {
                com.lanretro.mobile.idsc.shared.util.Utils.createAlertDialogWithSingleButton(
                        IDSafeBaseHostActivity.this,
                        R.drawable.icon_password_manager,
                        R.string.remote_unlock_alert_title,
                        R.string.remote_unlock_request_error_message,
                        R.string.remote_unlock_dismiss_btn,
                        (dialog, which) -> dialog.dismiss()).
                        show();
            }
        }


        /**
         * Lets RemoteUnlockReceiver point an existing listener at a newer request without
         * rebuilding the dialog.
         */
        public void setPayload(String payload) {
            this.payload = payload;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }

    /**
     * Receives vault change broadcasts. It writes the dataSyncError and errorMessage fields, which
     * isDataSyncError and getErrorMessageString expose.
     */
    private class VaultChangeReceiver extends IdscMessageReceiver {

        @Override
        public void saveCopiedTextAsNote(String copiedText) {
            // Copied text is saved as an auto-numbered note. Null or empty text is ignored.
            if (copiedText != null && !copiedText.isEmpty()) {
                IDSafeBaseHostActivity.this.saveNoteFromText(copiedText);
            }
        }

        @Override
        public void sendObfuscationAndValutNull() {
            PingImplement.getInstance().obfuscationAndVaultNull(IDSafeBaseHostActivity.this);
        }

        @Override
        public void onError(int errorCode, ArrayList<String> guids) {
            // Error codes: 1 means some logins failed to update, 2 resets the PIN setting and
            // raises event 44, 3 is a sync failure, and 5 forces logout. Any other code is
            // ignored.
            if (errorCode == 1) {
                if (guids.size() <= 0) {
                    SentryLogcatAdapter.e(TAG, "vault change error happened. guid size is 0");

                } else if (guids.size() >= 1) {
                    String vaultDisplayName;
                    try {
                        // The toast names the login of the first GUID only. With three GUIDs and a
                        // first login named Mail, the text gets "Mail, ...".
                        vaultDisplayName = IDSafeBaseHostActivity.this.vaultManager
                                .getVaultDataByGuid(guids.get(0), 1, VaultsLoader.VaultDataType.LOGINS);
                        if (guids.size() > 1) {
                            vaultDisplayName += ", ...";
                        }
                        IDSafeBaseHostActivity.this.showCenteredToast(getString(R.string.edit_login_update_failed, vaultDisplayName));
                    } catch (IllegalStateException exception) {
                        exception.printStackTrace();
                    }

                }

                // Event 41 carries error code 1 and fires even when the GUID list is empty.
                Bundle bundle = new Bundle();
                bundle.putInt("extra_int_value_error_id", errorCode);
                IDSafeBaseHostActivity.this.mSliderManager.onEvent(41, bundle);
            } else if (errorCode == 2) {
                // reset obfuscation key, after resetting, user needs to login
                ConfigurationManager.getInstance().setPin(2,
                        IdscPreference.getNaGuid());
                IDSafeBaseHostActivity.this.mSliderManager.onEvent(44, null);
            } else if (errorCode == 3) {
                // Code 3 sets the sync-error state that onDataChange later clears, then raises
                // event 115 and sends a failure ping.
                IDSafeBaseHostActivity.this.showToastMessage(R.string.unable_to_sync, Toast.LENGTH_LONG);
                IDSafeBaseHostActivity.this.dataSyncError = true;
                IDSafeBaseHostActivity.this.errorMessage =
                        IDSafeBaseHostActivity.this.getString(R.string.unable_to_sync);
                IDSafeBaseHostActivity.this.mSliderManager.onEvent(115, null);
                PingImplement.getInstance().vaultSyncFailure(IDSafeBaseHostActivity.this);
            } else if (errorCode == 5) {
                // Code 5 logs out with reason strings, shows the auth-expired toast if the app is
                // in front, pings, and closes any React Native dialog left open.
                AppVaultBridge.INSTANCE.logout("Error", "Vault Sync failed, Vault sync unauthorized", "Authentication Expired");
                IDSafeBaseHostActivity.this.showToastMessage(R.string.na_auth_expired, Toast.LENGTH_LONG);
                PingImplement.getInstance().autoLogoutNASyncFailure(IDSafeBaseHostActivity.this);
                IDSafeBaseHostActivity.this.dismissFeedbackDialog();
            }

        }

        @Override
        public void onDataChange(int dataType, boolean isLocalDataChanged) {
            // Any data change clears the sync-error state, so isDataSyncError stays false until
            // the next code 3 error.
            IDSafeBaseHostActivity.this.dataSyncError = false;
            IDSafeBaseHostActivity.this.errorMessage = "";
            Bundle bundle = new Bundle();
            bundle.putInt("extra_int_value_message_id", dataType);
            bundle.putBoolean("extra_boolean_value", isLocalDataChanged);
            // Event 42 carries the changed data type and whether the change was local.
            IDSafeBaseHostActivity.this.mSliderManager.onEvent(42, bundle);
        }

        @Override
        public void sendSyncSuccessPing() {
            PingImplement.getInstance().vaultSyncSuccess(IDSafeBaseHostActivity.this);
        }
    }

    /**
     * Runs after the vault is reset remotely. It makes sure a default PIN exists, turns off keypad
     * randomizing, raises event 43, and flags the reset in DataHolder for later screens.
     */
    private class VaultResetMessageReceiver extends IdscVaultResetReceiver {
        @Override
        public void onVaultReset() {
            // True only when no PIN was set and a default one was just written, which also
            // triggers the PIN-deleted ping below.
            boolean wasPinSetup = IDSafeBaseHostActivity.this.ensureDefaultPin();
            IDSafeBaseHostActivity.this.disableKeypadRandomize();

            Bundle bundle = new Bundle();
            bundle.putString(UNLOCK_VAULT_INFO_KEY, "com.lanretro.idsafe.vault.reset.message");
            bundle.putBoolean(UNLOCK_VAULT_WAS_PIN_SETUP_KEY, wasPinSetup);
            IDSafeBaseHostActivity.this.mSliderManager.onEvent(43, null);

            // The reset flag is left in the shared DataHolder for whichever screen reads it next.
            DataHolder.getInstance().save("is_from_reset_vault", true);

            if (wasPinSetup) {
                PingImplement.getInstance().pinDeletedByVaultDelete(IDSafeBaseHostActivity.this);
            }
        }
    }

    /**
     * On auth expiry it shows a toast if the app is in front and raises event 44 with the
     * broadcast's info string.
     */
    private class AuthExpiredReceiver extends IdscAuthExpiredReceiver {
        @Override
        public void onAuthExpired(String info) {
            IDSafeBaseHostActivity.this.showToastMessage(R.string.na_auth_expired, Toast.LENGTH_LONG);
            Bundle bundle = new Bundle();
            bundle.putString("com.lanretro.idsafe.authexpire.message", info);
            IDSafeBaseHostActivity.this.mSliderManager.onEvent(44, bundle);
        }
    }


    /**
     * One receiver is registered for two actions, the SSL exception and the certificate message. A
     * clock error opens the time settings dialog and raises event 48. Any other SSL error only
     * shows a guidance toast.
     */
    private class SslExceptionReceiver extends IdscSSLExceptionReceiver{
        @Override

        public void onSSLException(boolean isTimeError) {
            if (isTimeError) {
                IDSafeBaseHostActivity.this.showAdjustTimeDialog();
                IDSafeBaseHostActivity.this.mSliderManager.onEvent(48, null);
            } else {
                IDSafeBaseHostActivity.this.showToastMessage(R.string.sso_error_guide,
                        Toast.LENGTH_LONG);
            }
        }
    }
    /**
     * Reacts to a vault password change much like a reset. It shows a toast, ensures a default
     * PIN, disables keypad randomizing and raises event 49 with the info bundle. The ping is sent
     * only if a PIN was just written.
     */
    private class VaultPasswordChangeReceiver extends IdscVaultPasswordChangeReceiver {

        @Override
        public void onVaultPasswordChange(Context ctx) {
            IDSafeBaseHostActivity.this.showToastMessage(R.string.vault_password_change, Toast.LENGTH_LONG);
            boolean wasPinSetup = IDSafeBaseHostActivity.this.ensureDefaultPin();
            IDSafeBaseHostActivity.this.disableKeypadRandomize();
            Bundle bundle = new Bundle();
            bundle.putString(UNLOCK_VAULT_INFO_KEY, "com.lanretro.idsafe.vault.passwordchange.message");
            bundle.putBoolean(UNLOCK_VAULT_WAS_PIN_SETUP_KEY, wasPinSetup);
            IDSafeBaseHostActivity.this.mSliderManager.onEvent(49, bundle);

                    if (wasPinSetup) {
                        PingImplement.getInstance().sumUpDeletedByVaultPasswordChange(ctx);
                    }
        }
    }

    /**
     * Maps each of three key store action strings to its own seamless-unlock failure ping, and
     * sends the message as a separate ping when it is non-empty. An unknown action sends only that
     * message ping.
     */
    private class StoreKeyExceptionReceiver extends IdscStoreKeyExceptionReceiver {
        @Override
        public void onStoreKeyException(String action, String exceptionMessage) {
            if (action.equals("com.lanretro.idsafe.vault.StoreKeys.message")) {
                PingImplement.getInstance().vaultPwdResetSeamlessUnlockErrorStroringKeyInEnclaveFailed(IDSafeBaseHostActivity.this);
            } else if (action.equals("com.lanretro.idsafe.vault.StoreKeys.fetch.message")) {
                PingImplement.getInstance().vaultPwdResetSeamlessUnlockErrorUnlockRetrievingEnclaveFailed(IDSafeBaseHostActivity.this);
            } else if (action.equals("com.lanretro.idsafe.vault.StoreKeys.decrypt.message")) {
                PingImplement.getInstance().vaultPwdResetSeamlessUnlockErrorEnclaveDecryptKeyFailed(IDSafeBaseHostActivity.this);
            }
            if (!TextUtils.isEmpty(exceptionMessage)) {
                PingImplement.getInstance().vaultPasswordResetErrorMessage(IDSafeBaseHostActivity.this, "vault_pwdreset_vault_reset_error_msg", exceptionMessage);
            }

        }
    }

    /**
     * Opens the store listing through the market scheme. When no installed activity resolves it,
     * the intent is redirected to the store's https details page for the same package name.
     */
    @Override
    public void btnRateAppOnClick() {
        Uri marketUri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        List<ResolveInfo> resolvedInfoList = this.getPackageManager().queryIntentActivities(marketIntent, 0);
        if (resolvedInfoList.size() <= 0) {
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName()));
        }
        startActivity(marketIntent);
    }

    /**
     * Uses a root view from the gesture handler library so React Native gesture components work in
     * this activity.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(IDSafeBaseHostActivity.this);
            }
        };
    }


    /**
     * Asks the browser to open a saved login. A null GUID or a blank URL only shows a toast.
     * Otherwise a local broadcast carries the GUID and URL, and slider event 31 follows. Any
     * exception is logged and swallowed.
     */
    protected void callBrowser(String guid, String loginUrl) {
        try {

            if (guid == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.login_detail_login_fail), Toast.LENGTH_SHORT)
                        .show();
            } else if (loginUrl == null || loginUrl.trim().isEmpty()) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.login_detail_empty_url), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent intent = new Intent("com.lanretro.mobile.safebrowser.LOGIN");
                // The extra key strings must match whatever receiver reads this LOGIN broadcast,
                // so they are used exactly as spelled.
                intent.putExtra("extra_string_value_guid", guid);
                intent.putExtra("extra_string_vaule_login_url", loginUrl);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                mSliderManager.onEvent(31, null);
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error : " + e.getMessage());
        }
    }

    public boolean isToShowBrowser() {
        return showBrowser;
    }

    @Override
    public void checkIfMagicButtonClicked(float x, float y) {
        mSliderManager.checkIfMagicButtonClicked(x, y);
    }

    /**
     * Shows the web page screen and resumes the active browser fragment. Nothing happens when the
     * web screen is already showing, so repeated calls are harmless.
     */
    public void closeSliderPanel() {
        if (!isWebScreenShowing()) {
            super.resumeActiveFragment();
            mWorkspace.moveToWebPageScreen();
        }
    }

    /**
     * Closes the vault, then either slides from the browser to the panel or raises event 33 with
     * CLOSE_VAULT so the panel shows its closed state. Event 99 fires in both cases.
     */
    public void closeVault() {
        AppVaultBridge.INSTANCE.closeVault();

        if (isBrowserShowing()) {
            openSliderPanel();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean(CLOSE_VAULT, true);
            mSliderManager.onEvent(33, bundle);
        }
        mSliderManager.onEvent(99, null);
    }

    @Override
    public void disableTutorialPage() {
        // Set here and cleared on the next move to the web page screen.
        tutorialDisabled2 = true;
    }

    /**
     * Finds the React Native dialog module's fragment by its tag and dismisses it. Exceptions from
     * dismiss are ignored, because the fragment may already be gone or state may have been saved.
     */
    private void dismissFeedbackDialog() {
        DialogFragment dialogFragment2 = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("com.facebook.catalyst.react.dialog.DialogModule");
            if (fragment instanceof DialogFragment) {
                dialogFragment2 = (DialogFragment) fragment;
                try {
                    dialogFragment2.dismiss();
                } catch (Exception ignore) {

                }
            }
        }
    }

    /**
     * Every event goes to the gesture detector first so the bezel flags are current when the
     * finger lifts. On ACTION_UP, a swipe that starts at the right bezel and travels more than a
     * third of the screen width opens the welcome page. This needs an open vault and a slider
     * manager that allows bezel swipes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        try {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    this.bezelLeft = this.gestureHandler.isBezelLeft();
                    this.bezelRight = this.gestureHandler.isBezelRight();

                    // The distance is horizontal only and is measured from the position saved on
                    // ACTION_DOWN.
                    float distanceTraveled = Math.abs(event.getX() - this.touchDownX);
                    DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
                    int overAllWidth = metrics.widthPixels;

                    // Integer division sets the threshold. On a 1080 px wide screen the swipe must
                    // exceed 360 px.
                    if (this.bezelRight && distanceTraveled > (overAllWidth / 3)) {
                        // Both flags are cleared on every ACTION_UP, whether or not the swipe
                        // counted, so a bezel touch never carries over to the next gesture.
                        this.bezelLeft = false;
                        this.bezelRight = false;
                        if (this.vaultManager.isVaultOpen() && this.mSliderManager.isBezelSwipeAllowed()) {
                            this.launchBrowser("about:welcome", -1);
                            // The event is consumed here and never reaches the normal view
                            // dispatch.
                            return true;
                        }
                    } else {
                        this.bezelLeft = false;
                        this.bezelRight = false;
                    }
                    break;
            }

            return super.dispatchTouchEvent(event);
        } catch (IndexOutOfBoundsException ex) {
            SentryLogcatAdapter.e(TAG, "Error :" + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            SentryLogcatAdapter.e(TAG, "Error :" + ex.getMessage());
        } catch (NullPointerException ex) {
            SentryLogcatAdapter.e(TAG, "Error :" + ex.getMessage());
        }
        return false;
    }

    @Override
    public Map<String, Object> getCache() {
        return this.cache;
    }

    @SuppressWarnings("unused")
    public String getErrorMessageString() {
        return this.errorMessage;
    }

    @SuppressWarnings("unused")
    public SliderbarManager getSliderbarManager() {
        return this.mSliderManager;
    }

    public Workspace getWorkSpace() {
        return this.mWorkspace;
    }

    @Override
    public Boolean isBrowserShowing() {
        return isWebScreenShowing();
    }

    @SuppressWarnings("unused")
    public boolean isDataSyncError() {
        return this.dataSyncError;
    }

    @Override
    public boolean isForeground() {
        return this.foreground2;
    }

    public boolean isPinInterstitialShowing() {
        return this.mSliderManager.isPinInterstitialShowing();

    }

    public boolean isWebScreenShowing() {
        return this.mWorkspace.isWebScreenShowing();
    }

    /**
     * Returns true only when the user is signed in through SSO and the vault is open. Without SSO
     * it starts sign-in and returns false. The sign-in uses the seamless custom tab where auto
     * sign-in is supported, otherwise the login page. The URL and request code are not read here.
     */
    protected boolean launchBrowser(String url, int requestCode) {
        boolean requestAccepted;
        if (!SSOAccountInfo.INSTANCE.isSSOLoggedIn()) {
            requestAccepted = false;
            if (SSAutoSignIn.isAutoSignInSupported(this)) {
                // After an error logout the seamless sign-in uses auto-fill. Otherwise it injects
                // script only.
                if(com.lanretro.mobile.idsafe.util.Utils.isFromErrorLogout(IDSafeBaseHostActivity.this)) {
                    CloudConnectUtils.launchCCTSeamlessSignIn(this, CloudConnectUtils.CCFlowType.ACTION, CloudConnectUtils.SEAMLESS_CCT_LOGIN_TYPE.AUTO_FILL, null);
                } else {
                    CloudConnectUtils.launchCCTSeamlessSignIn(this, CloudConnectUtils.CCFlowType.ACTION, CloudConnectUtils.SEAMLESS_CCT_LOGIN_TYPE.INJECT_JS_ALONE, null);
                }
            } else {
                CloudConnectUtils.launchCCTLoginPage(this, CloudConnectUtils.CCFlowType.ACTION);
            }
        } else {
            requestAccepted = this.vaultManager != null && this.vaultManager.isVaultOpen();
        }
        return requestAccepted;
    }

    /**
     * Logout with reason "Manual", then the panel is brought forward, the same way closeVault does
     * it.
     */
    protected void logout() {
        AppVaultBridge.INSTANCE.logout("Manual", null, null);
        openSliderOrMenu();
    }

    /**
     * Uses the bridge's manualLogout path but otherwise matches logout.
     */
    protected void manualLogout() {
        AppVaultBridge.INSTANCE.manualLogout("Manual", null, null);
        openSliderOrMenu();
    }

    @Override
    public void movedToSlidePanel() {
        // Event 34 tells the slider manager that the panel is now in front, and the keyboard is
        // closed so it does not cover the panel.
        mSliderManager.onEvent(34, null);
        Utils.closeSoftInputFromWindow(this);
    }

    @Override
    public void movedToWebPageScreen() {
        // Entering the web page screen re-enables the tutorial that disableTutorialPage turned
        // off.
        if (tutorialDisabled2) {
            tutorialDisabled2 = false;
        }

        mSliderManager.onEvent(98, null);
        Utils.closeSoftInputFromWindow(this);
        // showBrowser is a one-shot request and is cleared once the web screen is reached.
        showBrowser = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result for request 9 tells React Native the login was cancelled
        // and returns early. That result is not forwarded to React Native or the card scan helper.
        if (requestCode == 9 && resultCode != RESULT_OK) {
            ReactWrapperManager.getWrapper(AccountsWrapper.class).notifyAuthStatusChanged("loginCancelled");
            return;
        }
        // initialFlag is 1, so a result for request 1 runs both this overlay permission check and
        // the autofill handling below.
        if(requestCode == initialFlag) {
            if (Utils.isMarshMallowAndAbove() && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this, overlayPermissionMessage, Toast.LENGTH_LONG).show();
            }
        }
        // React Native gets every other result first, then the card scan helper, then the switch
        // below.
        if (reactInstanceManager != null) {
            reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }

        ScanCreditCardHelper.INSTANCE.onActivityResult(this, requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult(): req=%s" + requestCode);
        switch (requestCode) {
            // Request 1 with RESULT_OK means the autofill service was enabled.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    handleAutofillEntry();
                }
                break;
            case 302:
                // Request 302 goes to the QR helper made by the last scan or permission request.
                // It is ignored when no helper exists.
                if (qrCodeHelper != null) {
                    qrCodeHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * When the configuration asks for it, the flag is cleared first so EntryActivity opens only
     * once. EntryActivity starts in a new task and is told through DataHolder to open the vault.
     * The toast and the ping follow in either case.
     */
    private void handleAutofillEntry() {
        if (ConfigurationManager.getInstance().getNeedToCallEntryActivityForAutofill()) {
            ConfigurationManager.getInstance().setNeedToCallEntryActivityForAutofill(false);
            Intent intent = new Intent(this,EntryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            DataHolder.getInstance().save("CheckToOpenMyVault", true);
        }

        showAutofillToast();
        PingImplement.getInstance().autofillServiceEnableCountAAFS(this);
    }


    /**
     * The toast shows at most once, because the flag is cleared right after showing it.
     */
    private void showAutofillToast() {
        if (ConfigurationManager.getInstance().getNeedToShowToastForAutofill()) {
            Toast.makeText(this, getResources().getString(R.string.autofill_service_enabled_notification), Toast.LENGTH_LONG).show();
            ConfigurationManager.getInstance()
                    .setNeedToShowToastForAutofill(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The slider manager gets the back key first, but only while the browser is hidden. If it
        // does not handle it, the shared back-key path runs.
        if (!isBrowserShowing()) {
            if (mSliderManager.handleBackPressed()) {
                return;
            }
        }
        onBackKeyUp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The workspace is told about the new configuration after the base class has handled it.
        mWorkspace.notifyConfigureChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "IDSAFEHOSTACT  : onCreate() ");

        super.onCreate(savedInstanceState);

        // React wrappers must be ready before any receiver or screen listener is set up. Otherwise
        // the app restarts through EntryActivity and this instance finishes.
        if (!ReactWrapperManager.isReady()) {
            startActivity(new Intent(this, EntryActivity.class));
            this.finish();
            return;
        }

        // On an unsupported device an alert is shown and setup stops. onResume and onPostResume
        // check isDeviceSupported and return early as well.
        if (!APPVerifier.INSTANCE.isDeviceSupported(this)) {
            this.isDeviceSupported = false;
            UiUtil.showDeviceNotSupportedForAppAlert(this);
            return;
        }

        // The gesture handler feeds the detector used in dispatchTouchEvent and reports the bezel
        // flags read there.
        this.gestureHandler = new NortonGestureHandler(this.getApplicationContext());
        this.gestureDetector = new GestureDetector(this.getApplicationContext(),
                this.gestureHandler);

        // A vault recovery notification in the launch intent is handled before the rest of setup.
        handleRecoveryIntent(getIntent());

        String url = getIntent().getStringExtra("key_url");
        this.welcomeShown = getIntent().getBooleanExtra("welcome", false);

        Log.d(TAG, "**** IDSAFEHOSTACT  : onCreate() url == " + url);

        mWorkspace = this.findViewById(R.id.workspace);
        mWorkspace.setOnSliderbarClickListener(this);
        this.vaultManager = VaultManager.Companion.getInstance();
        // Message 2 carries an Intent that is replayed through onNewIntent on the main thread.
        this.mIDSafeHandler = new Handler(getMainLooper(), new android.os.Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 2) {
                    Intent newIntent = (Intent) msg.obj;
                    IDSafeBaseHostActivity.this.onNewIntent(newIntent);
                }
                return true;
            }
        });

        if (!Utils.isOnline(this)) {
            Toast toast = Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        if (Utils.isMarshMallowAndAbove()) {
            ResetPasswordKeyUtils.init(this);
        }

        // Each receiver is created and registered only when its field is null. This keeps a second
        // onCreate on the same instance from registering it twice. onDestroy unregisters each one
        // and nulls its field.
        if (this.vaultMessageReceiver == null) {
            this.vaultMessageReceiver = new VaultChangeReceiver();
            IntentFilter vaultFilter = new IntentFilter("com.lanretro.idsafe.message");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.vaultMessageReceiver, vaultFilter);
        }

        if (vaultResetReceiver == null) {
            vaultResetReceiver = new VaultResetMessageReceiver();
            IntentFilter vaultResetFilter = new IntentFilter("com.lanretro.idsafe.vault.reset.message");
            LocalBroadcastManager.getInstance(this).registerReceiver(vaultResetReceiver, vaultResetFilter);
        }

        // Registration failures here are logged and the field stays set, so onDestroy still tries
        // to unregister it.
        if (this.remoteUnlockReceiver == null) {
            try {
                this.remoteUnlockReceiver = new RemoteUnlockReceiver();
                IntentFilter vaultFilter = new IntentFilter("com.lanretro.idsafe.vault.remote.unlock.request");
                LocalBroadcastManager.getInstance(this).registerReceiver(this.remoteUnlockReceiver, vaultFilter);
            } catch (IllegalArgumentException ex) {
                SentryLogcatAdapter.e(TAG, "" + ex.getLocalizedMessage());
            }
        }

        if (authExpireReceiver == null) {
            authExpireReceiver = new AuthExpiredReceiver();
            IntentFilter authExpireFilter = new IntentFilter("com.lanretro.idsafe.authexpire.message");
            LocalBroadcastManager.getInstance(this).registerReceiver(authExpireReceiver, authExpireFilter);
        }
        if (sslExceptionReceiver == null) {
            sslExceptionReceiver = new SslExceptionReceiver();
            IntentFilter sslExceptionFilter = new IntentFilter("com.lanretro.idsafe.sslexception.message");
            IntentFilter sslCertFilter = new IntentFilter("com.lanretro.idsafe.sslcertificate.message");
            // The same receiver instance serves both SSL actions. A single unregisterReceiver call
            // in onDestroy removes both filters.
            LocalBroadcastManager.getInstance(this).registerReceiver(sslExceptionReceiver, sslExceptionFilter);
            LocalBroadcastManager.getInstance(this).registerReceiver(sslExceptionReceiver, sslCertFilter);
        }
        if (passwordChangeReceiver == null) {
            passwordChangeReceiver = new VaultPasswordChangeReceiver();
            IntentFilter vaultPasswordChangeFilter = new IntentFilter("com.lanretro.idsafe.vault.passwordchange.message");
            LocalBroadcastManager.getInstance(this).registerReceiver(passwordChangeReceiver, vaultPasswordChangeFilter);
        }
        if (storeKeyReceiver == null) {
            storeKeyReceiver = new StoreKeyExceptionReceiver();
            IntentFilter storeKeyExceptionFilter = new IntentFilter("com.lanretro.idsafe.vault.KeyStore.message");
            LocalBroadcastManager.getInstance(this).registerReceiver(storeKeyReceiver, storeKeyExceptionFilter);
        }
        // The welcome extra is consumed so a later read of this intent does not count the welcome
        // screen again. Without it, event 33 sets up the panel.
        if (this.welcomeShown) {
            getIntent().removeExtra("welcome");
        } else {
            mSliderManager.onEvent(33, null);
        }

        this.showBrowser = getIntent().getBooleanExtra(INTENT_KEY_SHOW_BROWSER, false);

        mWorkspace.setSliderPanelScreen();

        CookieSyncManager.createInstance(this);

        // Delete secure log file
        SecureLogger2.deleteSecureLogFile(this);

        applyScreenshotPolicy();
        com.lanretro.mobile.idsafe.util.Utils.applyUiMode();

        // The React instance manager comes from the application's React Native host and is stored
        // in a static field that all instances share.
        reactInstanceManager = ((SafeBrowserApp)getApplication()).getReactNativeHost().getReactInstanceManager();

        // The screen listener needs the navigation wrapper, so registration waits for the ready
        // callback when the wrappers are not ready yet.
        if (ReactWrapperManager.isReady()) {
            registerScreenListenerOnReady();
        } else {
            ReactWrapperManager.addReactReadyListeners(this::registerScreenListenerOnReady);
        }

        try {
            // Failures in the onboarding interrupt check are ignored so they cannot stop onCreate.
            ReactWrapperManager.getWrapper(OnboardingWrapper.class).checkForOnboardingInterruptAndSendPing();
        } catch (Exception ignore) {

        }
    }

    /**
     * Builds the feedback dialogs that showDialog requests from mHandler. Both IDs use
     * FeedbackDialog, and only the boolean differs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ID_DIALOG_FEEDBACK:
                dialog = new FeedbackDialog(this, false);
                break;
            case ID_DIALOG_SPECIAL_FEEDBACK:
                dialog = new FeedbackDialog(this, true);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected abstract void setActivityContentView();

    @Override
    protected void onDestroy() {
        // The vault is closed when the activity is destroyed with it open.
        super.onDestroy();
        if (this.vaultManager != null && this.vaultManager.isVaultOpen()) {
            AppVaultBridge.INSTANCE.closeVault();
        }

        if (this.reactInstanceManager != null) {
            this.reactInstanceManager.onHostDestroy(this);
        }

        // Each receiver is unregistered and its field nulled, matching the null checks in
        // onCreate.
        if (this.vaultMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.vaultMessageReceiver);
            this.vaultMessageReceiver = null;
        }

        if (this.vaultResetReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.vaultResetReceiver);
            this.vaultResetReceiver = null;
        }

        if (this.authExpireReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.authExpireReceiver);
            this.authExpireReceiver = null;
        }
        if (this.sslExceptionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.sslExceptionReceiver);
            this.sslExceptionReceiver = null;
        }
        if (this.passwordChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.passwordChangeReceiver);
            this.passwordChangeReceiver = null;
        }
        if (this.remoteUnlockReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.remoteUnlockReceiver);
            this.remoteUnlockReceiver = null;
        }

        if (this.storeKeyReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.storeKeyReceiver);
            this.storeKeyReceiver = null;
        }

        NSBCfgChgReceiver.setListener(null);

        // Pending delayed feedback messages are dropped so no dialog is requested after
        // destruction.
        this.mHandler.removeMessages(ID_HANDLER_SHOW_FEEDBACK);
        this.mHandler.removeMessages(ID_HANDLER_SHOW_SPECIAL_FEATURE_DIALOG);
        BrowserQuery.getInstance().closeDB();
        ClipboardWrapper.detachClearClipBoardListener(this.getApplicationContext());

        // The navigation wrapper is set only after React is ready, so it may still be null here.
        if(navigationWrapper != null) {
            navigationWrapper.removeScreenListener(screenListener);
        }
    }

    /**
     * Outside events are passed straight to the slider manager.
     */
    @Override
    public void onEvent(int event, Bundle bundle) {
        mSliderManager.onEvent(event, bundle);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the React Native developer options whenever an instance
        // manager exists.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Routes floating menu choices. The vault and settings items raise their view event only when
     * that view is not already the previous one. Otherwise they raise event 30 while the web
     * screen is hidden. Either way, the panel is brought in front of a visible browser.
     */
    public void onMagicMenuItemSelected(MagicMenuItems selectedItem) {
        switch (selectedItem) {
            case ID_MAGIC_MENU_BROWSER:
                closeSliderPanel();
                break;
            case ID_MAGIC_MENU_CLOSE_VAULT:
                closeVault();
                break;
            case ID_MAGIC_MENU_MY_VAULT:
                if (mSliderManager.getPreviousViewsState() != SliderbarManager.VaultView.MY_VAULT) {
                    // Tablets and phones use different events to open the vault view.
                    if (Utils.isDeviceTypeTablet()) {
                        mSliderManager.onEvent(5, null);
                    } else {
                        mSliderManager.onEvent(101, null);
                    }
                } else {
                    if (isNotWebScreenShowing()) {
                        mSliderManager.onEvent(30, null);
                    }
                }
                if (isBrowserShowing()) {
                    openSliderPanel();
                }
                break;
            case ID_MAGIC_MENU_SETTINGS:
                if (mSliderManager.getPreviousViewsState() != SliderbarManager.VaultView.SETTINGS_VIEW) {
                    mSliderManager.onEvent(51, null);
                } else {
                    if (isNotWebScreenShowing()) {
                        mSliderManager.onEvent(30, null);
                    }
                }
                if (isBrowserShowing()) {
                    openSliderPanel();
                }
                break;
            case ID_MAGIC_MENU_SIGN_OUT:
                logout();
                break;
            case ID_MAGIC_MENU_HELP:
                showTutorialForPage();
                break;
            // Writes a heap dump to the external cache for diagnostics.
            case ID_MAGIC_MENU_DUMP_HEAP:
                dumpHeap();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.v(TAG, "**** IDSafeHostActivity : enter onNewIntent");

        // Nothing in a new intent is acted on until the EULA is accepted.
        if (!LicenseManager.isEulaAccepted()) {
            return;
        }
        this.showBrowser = intent.getBooleanExtra(INTENT_KEY_SHOW_BROWSER, false);
        // Downstream handlers get the current SSO state as NAAuthOk. A signed-out user never gets
        // the browser, whatever the intent asked for.
        if (SSOAccountInfo.INSTANCE.isSSOLoggedIn()) {
            intent.putExtra("NAAuthOk", true);
        } else {
            intent.putExtra("NAAuthOk", false);
            this.showBrowser = false;
        }
        this.foreground2 = true;
        super.onNewIntent(intent);

        int cmd = intent.getIntExtra("cmd_id", -1);
        // Browser handling runs when the intent has no show-browser extra or asks for the browser.
        // When the extra is present and false, command 1 is dropped so it cannot open the browser.
        if ((!intent.hasExtra(INTENT_KEY_SHOW_BROWSER)) || this.showBrowser) {
            handleBrowserIntent(intent);
        } else {
            if (cmd == 1) {
                cmd = -1;
            }
        }

        handleRecoveryIntent(intent);

        Log.v(TAG, "IDSafeHostActivity onNewIntent: cmd == " + cmd);

        String action = intent.getAction();
        int flags = intent.getFlags();
        // Launcher and recents launches stop here, before any command dispatch.
        if (Intent.ACTION_MAIN.equals(action) ||
                (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }

        // cmd_id selects one action. 10 shows the panel, 11 shows settings, 12 logs out, 13 closes
        // the vault, 14 raises event 5, 15 to 17 control the floating button, and 18 hit-tests it
        // at the given point. 1, 8 and 9 open a URL.
        if (cmd == 10) {
            mSliderManager.onEvent(33, null);
        } else if (cmd == 11) {
            mSliderManager.onEvent(51, null);
        } else if (cmd == 12) {
            logout();
        } else if (cmd == 13) {
            closeVault();
        } else if (cmd == 14) {
            mSliderManager.onEvent(5, null);
        } else if (cmd == 17) {
            setMagicButtonGlow();
        } else if (cmd == 15) {
            showMagicButton(View.VISIBLE);
        } else if (cmd == 16) {
            showMagicButton(View.GONE);
        } else if (cmd == 18) {
            float x = intent.getFloatExtra("x", 0);
            float y = intent.getFloatExtra("y", 0);
            checkIfMagicButtonClicked(x, y);
        } else if (cmd == 1 || cmd == 8 || cmd == 9) {
            String url = intent.getStringExtra("key_url");
            // Browser launch is skipped for intents started by a QR code scan. The URL may still
            // be recorded below.
            if (!SeamlessLoginUtils.isFromQRCodeScan()) {
                this.launchBrowser(url, cmd);
            }
            if (!TextUtils.isEmpty(url)) {
                // An external URL that is neither an about page nor matched by isNortonScheme is
                // kept in urlFromOtherApps. openPendingUrl uses it after the vault is unlocked.
                if (!Utils.isAboutUrl(url) && !Utils.isNortonScheme(url)) {
                    this.urlFromOtherApps = url;
                }
            }
        }
        Log.v(TAG, "leave onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // AssertionError from the React host pause is swallowed so the rest of onPause still runs.
        try {
            if (this.reactInstanceManager != null) {
                this.reactInstanceManager.onHostPause(this);
            }
        } catch (AssertionError err) {
        }

        this.foreground2 = false;
        this.showBrowser = false;
        // Except during a card scan, the auto-logout timer starts. A signed-in user with an open
        // vault also gets the background start time recorded on the monotonic clock.
        if (!mComesFromCardIO) {
            TimeBasedEventManager.INSTANCE.startAutoLogoutTimer();

            if (SSOAccountInfo.INSTANCE.isSSOLoggedIn() && vaultManager.isVaultOpen()) {
                ConfigurationManager.getInstance().setAppBackgroundStartTime(SystemClock.elapsedRealtime());
            }
        }
        // The clipboard listener is active only while in the foreground. onResume attaches it
        // again.
        ClipboardWrapper.detachClearClipBoardListener(this.getApplicationContext());

        if (mSliderManager.getMagicMenu() != null) {
            mSliderManager.getMagicMenu().hide();
        }

        CookieSyncManager.getInstance().stopSync();
        // The card scan flag is reset at the end so it covers only one pause.
        mComesFromCardIO = false;
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Unsupported devices skip all panel setup after resume.
        if (!this.isDeviceSupported) {
            return;
        }

        // Event 47 is raised on every resume before the screen state is checked.
        mSliderManager.onEvent(47, null);
        int sliderbarState = mSliderManager.getState();
        // With the panel in front, state 3 and active password hint or promotion flags in
        // DataHolder leave the panel alone. Otherwise event 33 refreshes it.
        if (isNotWebScreenShowing()) {
            if (sliderbarState == 3) {
                return;
            }
            Boolean flag = (Boolean) DataHolder.getInstance().retrieve("PasswordHintActivity");
            Boolean flag2 = (Boolean) DataHolder.getInstance().retrieve("isSomePromotionShowing");
            if ((flag != null && flag) || (flag2 != null && flag2)) {
                return;
            }
            mSliderManager.onEvent(33, null);
        } else {
            // With the browser in front the view state is set to BROWSER. In slider state 1 the
            // floating button is hidden while the tab manager fragment is present and shown
            // otherwise. Any other state refreshes the panel and slides to it.
            mSliderManager.setViewState(SliderbarManager.VaultView.BROWSER);
            if (sliderbarState == 1) {
                if (this.getSupportFragmentManager().findFragmentByTag("TabMgr") != null) {
                    showMagicButton(View.GONE);
                } else {
                    showMagicButton(View.VISIBLE);
                }
            } else {
                mSliderManager.onEvent(33, null);
                openSliderPanel();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the card scan helper, the notification helper and, when
        // present, the current QR helper. Each one ignores codes it did not request.
        ScanCreditCardHelper.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        NotificationPermissionUtils.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (qrCodeHelper != null) {
            qrCodeHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the workspace screen saved under WorkspaceScreen in onSaveInstanceState. When
        // the key is missing the default is 0.
        int currentScreen = savedInstanceState.getInt("WorkspaceScreen");
        if (mWorkspace != null) {
            mWorkspace.setCurrentScreen(currentScreen);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.isDeviceSupported) {
            return;
        }

        // Counts resumes so notifyAppResumed can skip the error ping on the first one.
        resumeCount++;

        if (this.reactInstanceManager != null) {
            this.reactInstanceManager.onHostResume(this, this);
        }

        this.notifyAppResumed();

        this.foreground2 = true;
        // Stops the timer started in onPause, then logs out if the auto-lock period passed while
        // the app was in the background.
        TimeBasedEventManager.INSTANCE.stopAutoLogoutTimer();
        this.logoutIfAutoLockExpired();
        ClipboardWrapper.attachClearClipBoardListener(this.getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        // A pending remote unlock request is re-sent to RemoteUnlockReceiver on resume. It comes
        // either from an in-app alert launch intent or from the stored notification payload.
        final Intent browserIntent = new Intent("com.lanretro.idsafe.vault.remote.unlock.request");
        if(getIntent().getBooleanExtra("inappAlert", false)) {
            browserIntent.putExtra("payload", getIntent().getStringExtra("payload"));
            // The in-app flag is set to false on the intent so a later resume does not resend the
            // same request.
            getIntent().putExtra("inappAlert", false);
            browserIntent.putExtra("Delay_required", true);
            com.lanretro.mobile.idsafe.util.Utils.clearNotificationPayload(this);
            LocalBroadcastManager.getInstance(this).sendBroadcast(browserIntent);
        } else if (!Strings.isNullOrEmpty(com.lanretro.mobile.idsafe.util.Utils.getNotificationPayload(this))) {
            browserIntent.putExtra("payload", com.lanretro.mobile.idsafe.util.Utils.getNotificationPayload(this));
            com.lanretro.mobile.idsafe.util.Utils.clearNotification(this);
            browserIntent.putExtra("Delay_required", true);
            com.lanretro.mobile.idsafe.util.Utils.clearNotificationPayload(this);
            LocalBroadcastManager.getInstance(this).sendBroadcast(browserIntent);
        }


        // A React Native dialog left over from before is closed when the vault is no longer open.
        if (!vaultManager.isVaultOpen()) {
            dismissFeedbackDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outibundle) {
        super.onSaveInstanceState(outibundle);
        // The current workspace screen is saved for onRestoreInstanceState.
        outibundle.putInt("WorkspaceScreen", mWorkspace.getCurrentScreen());
    }

    /**
     * Counterpart of closeSliderPanel. It pauses the active browser fragment before sliding to the
     * panel, and does nothing when the panel is already in front.
     */
    public void openSliderPanel() {
        if (isWebScreenShowing()) {
            super.pauseActiveFragment();
            mWorkspace.moveToSliderPanel();
        }
    }

    @Override
    public void setActiveFragment(BaseBrowser fragment) {
        activeBrowser = fragment;
    }

    @Override
    public void setMagicButtonGlow() {
        // The floating button is forced visible and glows only while the browser view is current.
        // Other views ignore the command.
        SliderbarManager.VaultView currentView = SliderbarManager.getCurrentView();
        if (currentView == SliderbarManager.VaultView.BROWSER) {
            mSliderManager.forceSetMagicButtonVisible(View.VISIBLE, null);
            mSliderManager.setMagicButtonGlow();
        }
    }

    @Override
    public void setSlidePanelContent() {
        Bundle bundle = null;
        // Event 33 carries the CLOSE_VAULT flag only when the vault is closed. With the vault open
        // the bundle is null.
        if (!vaultManager.isVaultOpen()) {
            bundle = new Bundle();
            bundle.putBoolean(CLOSE_VAULT, true);
        }
        mSliderManager.onEvent(33, bundle);
    }

    @Override
    protected void showAdjustTimeDialog() {
        Utils.createAlertDialog(this, android.R.drawable.ic_dialog_alert, R.string.certificate_error,
                R.string.certificate_error_guide, R.string.set_time, this.dateSettingClickListener,
                R.string.cancel, this.dismissClickListener).show();
    }

    @Override
    public void showFeedbackDialog(long delay) {
        // The feedback dialog appears after the given delay through mHandler. onDestroy cancels it
        // if it is still pending.
        mHandler.sendEmptyMessageDelayed(ID_HANDLER_SHOW_FEEDBACK, delay);
    }

    @Override
    public void showMagicButton(int visibility) {
        // The floating button is never changed while the vault is closed.
        if (!vaultManager.isVaultOpen()) {
            return;
        }
        mSliderManager.setMagicButtonVisible(visibility, null);
    }

    /**
     * Shows the attribution notice in a cancelable dialog. Every "\nr" sequence in the text is
     * turned into a plain line break before display.
     */
    protected void showOpenSourceLicenses() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.attribution_dialog);
        dialog.setTitle(this.getString(R.string.attribute_dialog_title));
        dialog.setCancelable(true);
        TextView message = dialog.findViewById(R.id.dialog_message);
        message.setText(this.getString(R.string.attribution_notice).replace("\nr", "\n"));

        dialog.setOnCancelListener(DialogInterface::dismiss);
        Button posButton = dialog.findViewById(R.id.dialog_positive);
        posButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Same delayed route as showFeedbackDialog, using the special feedback message.
     */
    public void showSpecialFeedbackDialog(long delay) {
        mHandler.sendEmptyMessageDelayed(ID_HANDLER_SHOW_SPECIAL_FEATURE_DIALOG, delay);
    }

    /**
     * Handles React's tutorial request. A missing "data" key fails at once. Three data values open
     * the notification permission flow, the autofill service screen or the accessibility dialog,
     * and any other value raises event 21. success is invoked after the switch for every value.
     */
    protected void showTutorial(ReadableMap options, Callback success, Callback error) {
        if (!options.hasKey("data")) {
            error.invoke("Required Data param");
            return;
        }

        String data = options.getString("data");
        switch (data) {
            case "pushNotificationService": {
                // Both permission outcomes refresh React's settings, and only a grant also raises
                // event 130.
                NotificationPermissionUtils.INSTANCE.requestPermissionOrOpenSettings(this,
                        new NotificationPermissionUtils.NotificationPermissionListener() {
                            @Override
                            public void onPermissionDenied() {
                                refreshSettings();
                            }

                            @Override
                            public void onPermissionGranted() {
                                refreshSettings();
                                onEvent(130, null);
                            }
                        });
                break;
            }
            case "autofillFeatureTour": {
                ReactWrapperManager.getWrapper(SettingsWrapper.class).showAutofillService(success, error);
                break;
            }
            case "accessibilityFeatureTour": {
                com.lanretro.mobile.idsafe.util.Utils.alertDialogForAccessibility(this);
                break;
            }
            default: {
                this.mSliderManager.onEvent(21, null);
                break;
            }
        }
        success.invoke();
    }

    /**
     * Event 102 asks the slider manager for the current page's tutorial.
     */
    protected void showTutorialForPage() {
        this.mSliderManager.onEvent(102, null);
    }

    private void applyScreenshotPolicy() {
        // In the "int" environment screenshots are always allowed. Elsewhere FLAG_SECURE is set
        // when the configuration forbids them.
        if (IdscProperties.getEnvironment().equalsIgnoreCase("int")) {
            return;
        }

        boolean allowed = ConfigurationManager.getInstance().getAllowScreenshots();
        if (!allowed) {
            //Prevent screenshots during this activity
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Runs biometric authentication before the reset-password screen. Only SUCCESS opens it. The
     * listener removes itself after any result. Errors are ignored, and a device without biometric
     * support only logs.
     */
    private void authenticateForResetPassword() {
        final BiometricManager biometricManager;
        AuthenticationListener listener;

        try {
            biometricManager = BiometricManager.getInstance(IDSafeBaseHostActivity.this);


            listener = new AuthenticationListener() {

                @Override
                public void onAuthenticationResult(AuthenticationResult result){
                    try {
                        if (result == AuthenticationResult.SUCCESS) {
                            showResetPasswordScreen();
                        }
                        BiometricManager.getInstance(IDSafeBaseHostActivity.this).removeAuthenticationListener(this);
                    } catch (NoBiometricSupportedException ignored) {

                    }
                }

                @Override
                public void onAuthenticationError(int errComponent, CharSequence errString) {
                // do nothing
                }
            };

            biometricManager.authenticate(listener, null);

        } catch (NoBiometricSupportedException e) {
            Log.i(TAG, "NoBiometricSupportedException");
        }
    }

    /**
     * Passes React's callbacks directly to the biometric wrapper, which invokes them.
     */
    private void authenticateWithBiometricWrapper(Callback success, Callback error) {
        BiometricWrapper biometricWrapper = ReactWrapperManager.getWrapper(BiometricWrapper.class);
        biometricWrapper.biometricAuthenticate(success, error);
    }
    /**
     * Runs only for intents flagged as coming from a vault recovery notification. The click is
     * recorded, and the recovery screen opens if the navigation wrapper already exists.
     */
    private void handleRecoveryIntent(Intent intent) {
        if (intent != null &&
                intent.getBooleanExtra("vaultRecoveryNotification", false)) {

            VaultRecoveryHelper.INSTANCE.recoveryNotificationClicked(this, true);
            if (navigationWrapper != null) {
                navigationWrapper.openRecoveryScreen();
            }
        }
    }

    /**
     * Writes the dump to IDS_Dump/MemoryLeaker.dalvik-hprof under the external cache directory.
     * The fixed name means each dump replaces the previous one. IOException is logged and no toast
     * is shown.
     */
    private void dumpHeap() {
        File baseDir = this.getExternalCacheDir();
        File dir = new File(baseDir.getAbsolutePath() + "/IDS_Dump");
        dir.mkdirs();
        String heapDumpFile = new File(dir.getAbsolutePath(), "MemoryLeaker.dalvik-hprof").getAbsolutePath();

        try {
            Log.d(TAG, "dumpHeap - collecting heap dump");
            Debug.dumpHprofData(heapDumpFile);
            showCenteredToast("Heap Dump collected");
        } catch (IOException e) {
            SentryLogcatAdapter.e(TAG, "dumpHeap - failed to collect", e);
        }
    }

    /**
     * Returns the highest number parsed from notes whose names start with "Auto Saved ", or 0 when
     * there are none. For notes Auto Saved 2 and Auto Saved 7, if parse yields 2 and 7, the result
     * is 7.
     */
    private int getAutoSaveCounter() {
        int notesCount = this.vaultManager.getNotesNum();
        if (notesCount == 0) {
            return 0;
        }

        int counter = 0;
        for (int index = 0; index < notesCount; index++) {
            String name = toSecureString(
                    this.vaultManager.getVaultDataByPos(index, 1,
                            VaultsLoader.VaultDataType.NOTES)).toString();
            if (name != null && name.startsWith("Auto Saved ")) {
                // Names where parse yields null or empty text are skipped. Non-numeric text makes
                // Integer.parseInt throw to the caller.
                String num = ConfigurationManager.getInstance().parse(name);
                if (num != null && !num.isEmpty()) {
                    int ctr = Integer.parseInt(num);
                    if (ctr > counter) {
                        counter = ctr;
                    }
                }
            }
        }

        return counter;
    }

    private void disableKeypadRandomize() {
        ConfigurationManager.getInstance().
                setRandomizeKeypadEnable(false, IdscPreference.getNaGuid());
    }

    /**
     * Writes setting 2 for the PIN only when the current PIN status is 0. The return value tells
     * callers whether that write happened.
     */
    private boolean ensureDefaultPin() {
        boolean wasPinSetup = false;
        int status =
                ConfigurationManager.getInstance().getPinStatus(IdscPreference.getNaGuid());
        if (status == 0) {
            ConfigurationManager.getInstance().setPin(2,
                    IdscPreference.getNaGuid());
            wasPinSetup = true;
        }

        return wasPinSetup;
    }

    /**
     * Encodes text as UTF-16LE bytes wrapped in a SecureString. Null or empty text gives null
     * instead of an empty SecureString.
     */
    private SecureString toSecureString(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        return new SecureString(str.getBytes(Charset.forName("UTF-16LE")));
    }

    /**
     * Tells React Native the app resumed by sending a settings change event and an ON_RESUME app
     * state. An IllegalArgumentException from the wrappers is pinged only after the first resume.
     */
    private void notifyAppResumed() {
        try {
            ReactWrapperManager.getWrapper(SettingsWrapper.class).sendSettingsChangeEvent();
            ReactWrapperManager.getWrapper(AppStateWrapper.class)
                    .sendAppStateEventToReactNative(AppStateWrapper.AppState.ON_RESUME);
        } catch (IllegalArgumentException e) {
            if (resumeCount > 1) {
                PingImplement.getInstance().sendInstantErrorPing(this, "1", "1", null);
            }
        }
    }

    private void refreshSettings() {
        ReactWrapperManager.getWrapper(SettingsWrapper.class).sendSettingsChangeEvent();
    }

    /**
     * Brings the panel in front of a visible browser, or raises event 33 when the panel is already
     * showing, then raises event 99. logout and manualLogout use it.
     */
    private void openSliderOrMenu() {
        if (isBrowserShowing()) {
            openSliderPanel();
        } else {
            mSliderManager.onEvent(33, null);
        }
        mSliderManager.onEvent(99, null);
    }

    // Shows the toast only while the app is in the foreground
    private void showToastMessage(int resId, int duration) {
        // Uses the app's own background check, not the foreground2 flag.
        if (!com.lanretro.mobile.idsafe.util.Utils.isAppIsInBackground(this)) {
            Utils.showToast(this, resId, duration);
        }
    }

    /**
     * Short toast centered on screen, used for vault errors and heap dump messages.
     */
    private void showCenteredToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private VaultManager vaultManager;
    protected Workspace mWorkspace;
    protected SliderbarManager mSliderManager;
    protected boolean isDeviceSupported = true;
    boolean bezelLeft;
    boolean bezelRight;
    float touchDownX;
    private GestureDetector gestureDetector;
    private NortonGestureHandler gestureHandler;
    boolean welcomeShown = false;
    /**
     * Request code compared in onActivityResult before the overlay permission toast. It equals the
     * autofill request code 1.
     */
    private final int initialFlag = 1;
    private final String overlayPermissionMessage = "SYSTEM_ALERT_WINDOW permission not granted";
    private ReactNativeNavigationWrapper navigationWrapper;
    /**
     * Replaced on each QR scan or camera permission request. onActivityResult and
     * onRequestPermissionsResult forward to the latest one.
     */
    private QrCodeHelper qrCodeHelper = null;

    private void registerScreenListener() {
        navigationWrapper = ReactWrapperManager.getWrapper(ReactNativeNavigationWrapper.class);
        navigationWrapper.addScreenListener(screenListener);
    }
    private boolean isNotWebScreenShowing() {
        return !isWebScreenShowing();
    }


    /**
     * Same sign-in choice as launchBrowser without the error logout case. It always injects script
     * only, and does nothing until the EULA is accepted.
     */
    private void launchCctSignIn() {
        if (!LicenseManager.isEulaAccepted()) {
            return;
        }
        if(SSAutoSignIn.isAutoSignInSupported(this)) {
            CloudConnectUtils.launchCCTSeamlessSignIn(this, CloudConnectUtils.CCFlowType.ACTION, CloudConnectUtils.SEAMLESS_CCT_LOGIN_TYPE.INJECT_JS_ALONE, null);
        } else {
            CloudConnectUtils.launchCCTLoginPage(this, CloudConnectUtils.CCFlowType.ACTION);
        }
    }

    /**
     * Auto-lock is checked only when a local vault exists. After an expiry logout React is told
     * the vault info changed, with reason "Auto Lock".
     */
    private void logoutIfAutoLockExpired() {
        if (!vaultManager.isLocalVaultEmpty()) {
            if (TimeBasedEventManager.INSTANCE.logoutVaultIfAutoLockTimeExpired()) {
                ReactWrapperManager.getWrapper(VaultWrapper.class).notifyLocalVaultInfoChanged("Auto Lock");
            }
        }
    }

    private void checkVaultRecovery() {
        VaultRecoveryHelper.INSTANCE.checkAndScheduleVaultRecoveryNotification(this);
    }

    /**
     * Runs when React reports a vault unlock. A URL already recorded from another app only needs
     * the browser brought forward before the field is cleared. Otherwise the base class intent URL
     * is opened with request code 2 and then reset.
     */
    private void openPendingUrl() {
        if (this.urlFromOtherApps != null && !this.urlFromOtherApps.isEmpty()) {
            this.closeSliderPanel();
            this.urlFromOtherApps = null;
        } else {
            String url = super.getURLFromIntent();
            if (url != null && !url.isEmpty()) {
                if (!Utils.isAboutUrl(url) && !Utils.isNortonScheme(url)) {
                    launchBrowser(url, 2);
                    this.closeSliderPanel();
                    super.resetUrlData();
                }
            }
        }
    }

    /**
     * Opens the URL outside the app through a chooser with one explicit intent per other activity
     * that handles it. The app's own package is left out. When no other handler exists, nothing
     * opens and no error is reported.
     */
    private void openInExternalBrowser(ReadableMap data) {
        String url = data.getString("url");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));

        PackageManager packageManager = getPackageManager();
        int queryFlags = PackageManager.MATCH_ALL;
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(browserIntent, queryFlags);

        List<Intent> targetedBrowserIntent = new ArrayList<>();

        for (ResolveInfo resolveInfo : resInfo) {
            final String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.equals(getPackageName())) {
                continue;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage(packageName);
            targetedBrowserIntent.add(intent);

            // The intent was added to the list before this call, but the list holds the same
            // object, so the component still applies.
            intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
        }

        if (targetedBrowserIntent.size() > 0) {
            // The first intent becomes the chooser's target and the rest are added as initial
            // choices.
            Intent chooser = Intent.createChooser(targetedBrowserIntent.remove(0), getString(R.string.open_with_third_party_browser));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedBrowserIntent.toArray(new Parcelable[0]));
            startActivity(chooser);
        }
    }

    /**
     * Decrypts the three reset keys from the reset preference file and its key alias, and passes
     * them with the reset flag in event 23. If any key fails with KeyDataException, this is logged
     * and no screen or ping follows.
     */
    private void showResetPasswordScreen() {
        String sfkAlias, sfkFile;

        try {
            sfkFile = ResetPasswordKeyUtils.getResetVaultPreferenceName();
            sfkAlias = ResetPasswordKeyUtils.getResetVaultAliasName();
            byte[] encryptionKey = ResetPasswordKeyUtils.decryptAndFetchKeys(sfkAlias, "encryptionKey", sfkFile);
            byte[] obfuscationKey = ResetPasswordKeyUtils.decryptAndFetchKeys(sfkAlias, "obfuscationKey", sfkFile);
            byte[] challengeKey = ResetPasswordKeyUtils.decryptAndFetchKeys(sfkAlias, "challengeKey", sfkFile);

            Bundle bundle = new Bundle();
            bundle.putBoolean("reset_vault_password_flag", true);
            bundle.putByteArray("encryption_Key", encryptionKey);
            bundle.putByteArray("obfuscation_Key", obfuscationKey);
            bundle.putByteArray("challenge_Key", challengeKey);
            mSliderManager.onEvent(23, bundle);
            PingImplement.getInstance().vaultPwdResetScreenShown(this);
        } catch (KeyDataException exception) {
            Log.i(IDSafeBaseHostActivity.this.getClass().getName(), "onAuthenticationResult:" + exception.getMessage());
        }
    }

    private void openInCustomTab(String url) {
        com.lanretro.mobile.idsafe.util.Utils.openInCustomTabInstance(this, url);
    }

    private void registerScreenListenerOnReady() {
        this.registerScreenListener();
    }

    /**
     * The native side of React Native navigation. switchTo maps screen names to native actions and
     * reports back through the given callbacks. Some cases do not invoke either callback, such as
     * the card scan, QR scan, medalliaFeedback and report-issue cases. Unknown names get "Invalid
     * Screen List".
     */
    private ReactNativeNavigationWrapper.ScreenControllerListener screenListener = new ReactNativeNavigationWrapper.ScreenControllerListener() {

        @Override
        public void switchTo(String screenName, ReadableMap options, Callback success, Callback error) {
            switch (screenName) {
                case "tutorial":
                    showTutorial(options, success, error);
                    break;
                case "openInThirdPartyBrowser":
                    if (options.hasKey("url")) {
                        openInExternalBrowser(options);
                        success.invoke();
                    } else {
                        error.invoke();
                    }
                    break;
                case "openUrl":
                    if (options.hasKey("url")) {
                        openInCustomTab(options.getString("url"));
                        success.invoke();
                    } else {
                        error.invoke("Required URL is missing");
                    }
                    break;
                case "screenScanCreditCard":
                    // Set before the scan starts so the pause caused by the scan screen does not
                    // start the auto-logout timer.
                    mComesFromCardIO = true;
                    ScanCreditCardHelper.INSTANCE.startScan(IDSafeBaseHostActivity.this, new CreditCardScanCallback(success, error));
                    break;
                case "scanQRCode":
                    startQrCodeScan(success, error);
                    break;
                case "checkAndRequestCameraPermission":
                    checkCameraPermission2(success, error);
                    break;
                case "homeScreenDidLoad":
                    // The home screen load triggers the vault recovery notification check.
                    checkVaultRecovery();
                    break;
                case "onVaultUnlock":
                    openPendingUrl();
                    break;
                case "authenticateForSecureItemAccess":
                    AuthenticateVault.INSTANCE.authenticateVault(IDSafeBaseHostActivity.this, success, error, true,
                            options.getBoolean("unlockSettingsMode"));
                    break;
                case "authenticateUsingBiometric":
                    authenticateWithBiometricWrapper(success, error);
                    break;
                case "launchCCTSignIn":
                    // The EULA is marked accepted first, so the license check in launchCctSignIn
                    // passes on this path.
                    LicenseManager.setEulaAccepted(true);
                    launchCctSignIn();
                    success.invoke();
                    break;
                case "closeVault":
                    mSliderManager.onEvent(40, null);
                    dismissFeedbackDialog();
                    success.invoke();
                    break;
                case "openSourceLicensesView":
                    showOpenSourceLicenses();
                    success.invoke();
                    break;
                case "secureBrowser":
                    closeSliderPanel();
                    success.invoke();
                    break;
                case "medalliaFeedback":
                    Bundle bundle = new Bundle();
                    // The URL and the leave-feedback title go into a bundle for the slider
                    // manager's web view event 113.
                    bundle.putString("custom_webview_url", options.getString("url"));
                    bundle.putString("custom_webview_heading", IDSafeBaseHostActivity.this.getString(R.string.leave_feedback));
                    mSliderManager.onEvent(113, bundle);
                    break;
                case "screenReportAnIssue":
                    mSliderManager.onEvent(98, null);
                    WelcomeUtil.getInstance().doAction(Command.REPORT_ISSUE.toString());
                    PingImplement.getInstance().sumUpNumberOfReportIssue(IDSafeBaseHostActivity.this);
                    break;
                case "createPIN":
                    mSliderManager.onEvent(52, null);
                    success.invoke();
                    break;

                case "changePIN":
                    mSliderManager.onEvent(59, null);
                    success.invoke();
                    break;

                case "deletePIN":
                    mSliderManager.onEvent(61, null);
                    success.invoke();
                    break;
                case "help":
                    mSliderManager.onEvent(103, null);
                    success.invoke();
                    break;
                case "settings":
                    mSliderManager.onEvent(51, null);
                    success.invoke();
                    break;
                case "settingsResetPassword":
                    authenticateForResetPassword();
                    success.invoke();
                    break;
                // Opens a saved login in the browser through callBrowser. Both guid and url must
                // be present, or error is invoked.
                case "e2c3dd49-858d-490c-9949-70909c0e10a5":
                    if (options.hasKey("guid") && options.hasKey("url")) {
                        callBrowser(options.getString("guid"), options.getString("url"));
                        success.invoke();
                    } else {
                        error.invoke("Required item GUID and URL");
                    }
                    break;
                default:
                    error.invoke("Invalid Screen List");
                    break;
            }
        }

        @Override
        public void updateSettings(String screenName, ReadableMap options, Callback success, Callback error) {
            // Only this one settings name is handled. Any other name invokes neither callback. A
            // missing option key leaves the setting as it was but still reports success.
            if (screenName.equals("enableGuestureToOpenBrowser")) {
                if (options.hasKey("enableGuestureToOpenBrowser")) {
                    mSliderManager.enableGuestureToOpenBrowser = options.getBoolean("enableGuestureToOpenBrowser");
                }
                success.invoke();
            }
        }

        @Override
        public void dismissScreen(@NonNull ReadableMap options, @Nullable Callback success, @Nullable Callback error) {

        }

        @Override
        public void popNative(@Nullable Callback success, @Nullable Callback error) {

        }
    };

    /**
     * Same helper as startQrCodeScan, but passes false to the permission check.
     */
    private void checkCameraPermission2(final Callback success, final Callback error) {
        qrCodeHelper = new QrCodeHelper(success, error, this);
        qrCodeHelper.checkCameraPermission(false);
    }

    /**
     * Turns a card scan result into a map for React. Null number, type and name become empty
     * strings, while the expiry fields are passed as they are. Both outcomes then check how long
     * the scan took.
     */
    private class CreditCardScanCallback implements ScanCreditCardHelper.ScanCreditCardCallback {
        private Callback failureCallback;
        private Callback successCallback;

        CreditCardScanCallback(Callback success, Callback failure) {
            this.successCallback = success;
            this.failureCallback = failure;
        }

        @Override
        public void onSuccess(@NonNull CreditCardInfo creditCardInfo) {
            WritableMap creditCard = Arguments.createMap();

            creditCard.putString("cardNumber", creditCardInfo.getCardNumber() == null ? "" : creditCardInfo.getCardNumber());
            creditCard.putString("cardType", creditCardInfo.getCardType() == null ? "" : creditCardInfo.getCardType());
            creditCard.putString("nameOnCard", creditCardInfo.getNameOnCard() == null ? "" : creditCardInfo.getNameOnCard());
            creditCard.putString("expMonth", creditCardInfo.getExpMonth());
            creditCard.putString("expYear", creditCardInfo.getExpYear());
            if (successCallback != null)
                successCallback.invoke(creditCard);
            closeVaultIfScanTimedOut(ScanCreditCardHelper.INSTANCE.getLastCallTimeTaken());
        }

        @Override
        public void onFailure(int code) {
            // A failed or cancelled scan clears the card scan flag. Code 2 pings a cancel and code
            // 1 pings a missing camera.
            mComesFromCardIO = false;
            if (code == 2) {
                PingImplement.getInstance().creditCardScanCancel(IDSafeBaseHostActivity.this);
            } else if (code == 1) {
                PingImplement.getInstance().creditCardScanNoCameraAvailable(IDSafeBaseHostActivity.this);
            }
            if (failureCallback != null)
                failureCallback.invoke(code);
            closeVaultIfScanTimedOut(ScanCreditCardHelper.INSTANCE.getLastCallTimeTaken());

        }

        /**
         * Closes the vault after a long scan. The time taken is truncated to whole seconds: 299999
         * ms becomes 299 and does not close it, while 300000 ms becomes 300 and does, but only
         * when the auto-logout time setting for the account is 0.
         */
        private void closeVaultIfScanTimedOut(long lastTimeTaken) {
            long time = TimeUnit.MILLISECONDS.toSeconds(lastTimeTaken);
            int timeDiff = (int) time;
            // 300 seconds = 5 minutes
            if (ConfigurationManager.getInstance().getAutoLogoutTime(IdscPreference.getNaGuid()) == 0 && timeDiff >= 300) {
                AppVaultBridge.INSTANCE.closeVault();
                PingImplement.getInstance().creditCardScanTimedOut(IDSafeBaseHostActivity.this);
            }
        }
    }

    /**
     * Saves copied text as a note labeled one above the highest existing auto-save number, for
     * example Auto Saved 8 after Auto Saved 7. A toast and ping report the result. Any exception,
     * including a number that fails to parse, is only logged.
     */
    private void saveNoteFromText(String text) {
        Toast toast;
        try {
            int autoSaveCounter = getAutoSaveCounter();

            String label = "Auto Saved " + (++autoSaveCounter);

            boolean result = vaultManager.addNote(
                    toSecureString(label),
                    toSecureString(text),
                    false, false);

            if (result) {
                toast = Toast.makeText(
                        this,
                        getResources().getString(R.string.note_saved_successfully),
                        Toast.LENGTH_LONG);
                toast.show();
                com.lanretro.mobile.safebrowser.ping.PingImplement.getInstance().saveNoteSuccessful(this);
            } else {
                toast = Toast.makeText(
                        this,
                        getResources().getString(R.string.unable_to_save_note),
                        Toast.LENGTH_LONG);
                toast.show();
                com.lanretro.mobile.safebrowser.ping.PingImplement.getInstance().saveNoteFailure(this);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception while adding/editing Notes ", e);
        }
    }

    private final DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    /**
     * Opens the system date settings from the certificate time error dialog.
     */
    private final DialogInterface.OnClickListener dateSettingClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Utils.showDateSetting(IDSafeBaseHostActivity.this.getApplicationContext());
        }
    };
    /**
     * Read by mHandler when creating tabs, which decides whether new tabs are private.
     */
    protected boolean mPrivateMode = false;

    private boolean tutorialDisabled2 = false;
    private boolean showBrowser = false;
    /**
     * External URL kept by onNewIntent until openPendingUrl consumes it after unlock.
     */
    protected String urlFromOtherApps;

    /**
     * Handles delayed dialog requests and tab creation from queued intents. NEW_TAB slides to the
     * browser before creating the tab. NEW_TAB_FIRST_TIME creates the tab without sliding. Both
     * read key_url from the message's Intent.
     */
    protected Handler mHandler = new Handler() {
        Intent intent = null;
        String url = null;

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == ID_HANDLER_SHOW_FEEDBACK) {
                IDSafeBaseHostActivity.this.showDialog(ID_DIALOG_FEEDBACK);
            } else if (what == ID_HANDLER_NEW_TAB) {
                IDSafeBaseHostActivity.this.closeSliderPanel();
                intent = (Intent) message.obj;
                url = intent.getStringExtra("key_url");
                IDSafeBaseHostActivity.this.mTabManager.newBuilder(IDSafeBaseHostActivity.this.mPrivateMode)
                        .setUrl(url).hideFloatBar().createTab();
            } else if (what == ID_HANDLER_OPEN_IN_CURRENT_TAB) {
                Log.d(TAG, "ID_HANDLER_OPEN_IN_CURRENT_TAB");
                intent = (Intent) message.obj;
                url = intent.getStringExtra("key_url");
            } else if (what == ID_HANDLER_NEW_TAB_BY_GUID) {
                intent = (Intent) message.obj;
                url = intent.getStringExtra("key_url");
                intent.getStringExtra("login_guid");
            } else if (what == ID_HANDLER_NEW_TAB_FIRST_TIME) {
                intent = (Intent) message.obj;
                url = intent.getStringExtra("key_url");
                IDSafeBaseHostActivity.this.mTabManager.newBuilder(IDSafeBaseHostActivity.this.mPrivateMode)
                        .setUrl(url).hideFloatBar().createTab();
            } else if (what == ID_HANDLER_SHOW_SPECIAL_FEATURE_DIALOG) {
                IDSafeBaseHostActivity.this.showDialog(ID_DIALOG_SPECIAL_FEEDBACK);
            }
            super.handleMessage(message);
        }
    };

    private void startQrCodeScan(final Callback success, final Callback error) {
        qrCodeHelper = new QrCodeHelper(success, error, this);
        qrCodeHelper.checkCameraPermission(true);
    }

    /**
     * Dialog IDs for showDialog and onCreateDialog. They are separate from the handler message IDs
     * below, even though the values overlap.
     */
    protected static final int ID_DIALOG_FEEDBACK = 1;
    protected static final int ID_DIALOG_SPECIAL_FEEDBACK = 2;

    /**
     * Message codes for mHandler. Code 6 is not used here.
     */
    protected static final int ID_HANDLER_SHOW_FEEDBACK = 1;
    protected static final int ID_HANDLER_NEW_TAB = 2;
    protected static final int ID_HANDLER_OPEN_IN_CURRENT_TAB = 3;
    protected static final int ID_HANDLER_NEW_TAB_BY_GUID = 4;
    protected static final int ID_HANDLER_NEW_TAB_FIRST_TIME = 5;
    protected static final int ID_HANDLER_SHOW_SPECIAL_FEATURE_DIALOG = 7;

    /**
     * Option menu item IDs numbered up from Menu.FIRST.
     */
    protected static final int ID_MENU_NEW_PAGE = Menu.FIRST;
    protected static final int ID_MENU_BOOKMARK = Menu.FIRST + 1;
    protected static final int ID_MENU_PAGES = Menu.FIRST + 2;
    protected static final int ID_MENU_SITE_RATING = Menu.FIRST + 3;
    protected static final int ID_MENU_BLOCK_PAGE = Menu.FIRST + 4;
    protected static final int ID_MENU_SELECT_TEXT = Menu.FIRST + 5;
    protected static final int ID_MENU_DOWNLOAD = Menu.FIRST + 6;
    protected static final int ID_MENU_FEEDBACK = Menu.FIRST + 7;
    protected static final int ID_MENU_CLOSE_VAULT_OR_SIGN_OUT = Menu.FIRST + 8;
    protected static final int ID_MENU_SETTINGS = Menu.FIRST + 9;
    protected static final int ID_MENU_FIND_TEXT = Menu.FIRST + 10;
    protected static final int ID_MENU_HELP = Menu.FIRST + 11;

    protected static final int ID_MENU_SEND_LOGS = Menu.FIRST + 12;

    /**
     * Exposed through getCache.
     */
    private Map<String, Object> cache = new HashMap<>();
    private BroadcastReceiver vaultMessageReceiver = null;
    private boolean dataSyncError = false;
    private String errorMessage = "";
    private BroadcastReceiver vaultResetReceiver = null;
    private RemoteUnlockReceiver remoteUnlockReceiver;
    private BroadcastReceiver authExpireReceiver = null;
    private BroadcastReceiver sslExceptionReceiver = null;
    private BroadcastReceiver passwordChangeReceiver = null;
    private BroadcastReceiver storeKeyReceiver = null;

    private BaseBrowser activeBrowser;
    private boolean foreground2;
    private int resumeCount=0;

    /**
     * Static, so every instance of the activity shares one React instance manager and passes it
     * the host lifecycle callbacks.
     */
    private static ReactInstanceManager reactInstanceManager;

    /**
     * Config change callbacks. Clearing the cache clears the WebView app cache, and the history
     * callback only logs.
     */
    private final NSBCfgChgReceiver.ConfigChangeListener configChangeListener
            = new NSBCfgChgReceiver.ConfigChangeListener() {

        @Override
        public void onClearCache() {
            Log.v(TAG, "enter onClearCache");
            Utils.clearWebViewAppCache(getApplicationContext());
            Log.v(TAG, "leave onClearCache");
        }

        @Override
        public void onClearHistory() {
            Log.v(TAG, "enter onClearHistory");
            Log.v(TAG, "leave onClearHistory");
        }
    };
}
