/*
 * Static helpers for seamless sign-in. They check for stored QR onboarding data and record when to
 * show the reset-password recommendation. They also copy a login captured by Custom Tabs into the
 * vault. DataHolder entries set elsewhere drive the QR check and the vault copy.
 * storeCCTAccountToVault posts the vault copy to the main thread, where saveCctLoginToVault runs a
 * chain of checks and stops quietly, or after logging, at the first one that fails.
 */
package com.lanretro.mobile.idsafe.ui.seamlesssignin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alletor.mobile.signin.SSAutoSignIn;
import com.alletor.mobile.signin.crendialsstore.ISSCredentialStore;
import com.alletor.mobile.signin.crendialsstore.SSNSLCredentialStore;
import com.alletor.mobile.signin.model.SSCredentials;
import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsafe.idsc.VaultChangeMonitor;
import com.lanretro.mobile.idsafe.util.DataHolder;
import com.lanretro.mobile.idsafe.waxjs.IdscLoginItem;
import com.lanretro.mobile.idsafe.waxjs.IdscWaxInterface;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class SeamlessLoginUtils {


    public static final String SEAMLESS_ON_BOARD_PINGS_32 = "32";
    public static final String SEAMLESS_ON_BOARD_PINGS_33 = "33";
    public static final String SEAMLESS_ON_BOARD_PINGS_35 = "35";
    private static final String logTag = SeamlessLoginUtils.class.getSimpleName();

    /**
     * Tells whether the onboarding request data from a QR code scan is present.
     *
     * @return true if both the public key and a non-empty entity id are stored
     */

    public static boolean isFromQRCodeScan() {

        boolean isFromQRCodeScan;
        byte[] publicKey = null;
        String entityId = null;
        // If a NullPointerException is thrown here, both values stay null, so the method returns
        // false.
        try {
            publicKey = (byte[]) DataHolder.getInstance().retrieve("public_key_from_onboarding_request");
            entityId = (String) DataHolder.getInstance().retrieve("entityid_from_onboarding_request");
        } catch (NullPointerException e) {
        }
        // An empty entity id counts as absent, so an empty string also gives false.
        isFromQRCodeScan = (publicKey != null && entityId != null && !entityId.isEmpty());
        return isFromQRCodeScan;
    }

    private static void saveCctLoginToVault(Context context) {

        Boolean b = (Boolean) DataHolder.getInstance().retrieve("comes_from_cct_login");
        // A missing flag and a false flag are both treated as nothing to save.
        if (b == null) {
            return;
        }

        if(!b) {
            return;
        }

        // The flag is cleared before any later check, so each time it is set the save is tried at
        // most once, even if a later step returns early or fails.
        DataHolder.getInstance().save("comes_from_cct_login",false);

        SSOAccountInfo.AccountType accountType = SSOAccountInfo.INSTANCE.getAccountType();
        // Only the APP_ACCOUNT type continues; every other account type stops here.
        if(accountType != SSOAccountInfo.AccountType.APP_ACCOUNT) {
            return;
        }

        if(SSAutoSignIn.isAutoSignInSupported(context)) {
            ISSCredentialStore credentialStore;
            credentialStore = new SSNSLCredentialStore();
            SSCredentials credentials;
            try {
                 // Credentials are looked up by the current NA GUID, and any exception logs its
                 // message and ends the attempt.
                 credentials = credentialStore.retrieve(IdscPreference.getNaGuid(),context);
            }
            catch (Exception e) {

                SentryLogcatAdapter.e(logTag,"Exception: "+ e.getMessage());
                return;
            }

            if(credentials == null) {
                SentryLogcatAdapter.e(logTag,"Credential from CCT is null");
                return;
            }

            if(credentials.getUserName() == null || credentials.getUserName().isEmpty()) {
                SentryLogcatAdapter.e(logTag,"Username is empty");
                return;
            }

            if(credentials.getPassword() == null || credentials.getPassword().isEmpty()) {
                SentryLogcatAdapter.e(logTag,"password is empty");
                return;
            }

            final VaultManager vaultManager = VaultManager.Companion.getInstance();
            // The vault must already be open, because this code never opens it.
            if (!vaultManager.isVaultOpen()) {
                SentryLogcatAdapter.e(logTag,"Vault is closed");
                return;
            }

            IdscWaxInterface idscWaxInterface = new IdscWaxInterface();
            // Existing logins for the SSO URL are scanned, and the first one whose user name
            // matches, ignoring case, decides the outcome.
            for (IdscLoginItem login : idscWaxInterface.getLoginItemsForApps(IdscProperties.getSsoURL())) {
                if (credentials.getUserName().equalsIgnoreCase(login.getUserName())) {
                    //already exist
                    if (credentials.getPassword().equals(login.getPassword())) {
                        return;
                    } else {
                        try {
                            VaultManager.Companion.getInstance().updateLogin(login.getGuid(), new SecureString(login.getItemName()), new SecureString(IdscProperties.getSsoURL()), new SecureString(credentials.getUserName()), new SecureString(credentials.getPassword()), false, true, true, false, null,null);
                            return;
                        } catch (Exception e) {
                            SentryLogcatAdapter.e(logTag,"exception while saving cct login to vault");
                            return;
                        }
                    }
                }
            }
            //no match
            try {
                // A new item is added only when no user name matched. It is named from the
                // app_account_name resource, and observers of the LOGINS data are notified only
                // when the add reports success.
                boolean saveSuccess = VaultManager.Companion.getInstance().addLogin(new SecureString(context.getString(R.string.app_account_name)), new SecureString(IdscProperties.getSsoURL()), new SecureString(credentials.getUserName()), new SecureString(credentials.getPassword()), false, true, true, false, null,null);
                if(saveSuccess) {
                    VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null, VaultsLoader.VaultDataType.LOGINS);
                }
            } catch(Exception e) {
                SentryLogcatAdapter.e(logTag,"exception while saving cct login to vault");
                return;
            }
        }
    }

    public static void setCurrentTimeToShowResetPasswordRecommendationUI() {
        if(SSOAccountInfo.INSTANCE.isSSOLoggedIn()) {
            // Both preference keys end with the NA GUID, so the onboarded status and the recorded
            // time are kept separately for each account.
            String isSeamlessOnboardedPrefKey = "is_seamless_onboarded_user_prefix" + IdscPreference.getNaGuid();
            String resetPwdUIRecTimePrefKey = "reset_ui_included_build_app_launch_time" + IdscPreference.getNaGuid();
            boolean isSeamlessOnBoardedUser = ConfigurationManager.getInstance().getSeamlessOnBoardedStatus(isSeamlessOnboardedPrefKey);
            long timeToShowRecommendationUI = ConfigurationManager.getInstance().getTimeToShowResetPwdRecommendationUI(resetPwdUIRecTimePrefKey);
            // A stored value of -1 means no time is recorded yet, so the current time is written
            // once, for a seamlessly onboarded user, and never overwritten by this method.
            if(isSeamlessOnBoardedUser && timeToShowRecommendationUI == -1) {
                ConfigurationManager.getInstance().setTimeToShowResetPwdRecommendationUI(System.currentTimeMillis(),resetPwdUIRecTimePrefKey);
            }
        }
    }

    public static synchronized void storeCCTAccountToVault(Context context) {

        // The lock covers only the posting. The save runs later on the main thread, so posted
        // saves run one after another in posting order, and this method returns before any of them
        // finishes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            saveCctLoginToVault(context);
        });
    }
}
