package com.lanretro.mobile.idsafe.seamlessvaultcreation;

import androidx.annotation.VisibleForTesting;

import com.alletor.mobile.signin.Utils.SSUtils;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.ui.BaseFragment;
import com.lanretro.mobile.idsafe.ui.seamlesssignin.SeamlessLoginUtils;
import com.lanretro.mobile.idsafe.ui.tasks.CheckVaultTask;
import com.lanretro.mobile.idsafe.ui.tasks.CreateVaultTask;
import com.lanretro.mobile.idsafe.ui.tasks.UnlockVaultTask;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import java.nio.charset.StandardCharsets;

public class SeamlessVaultCreation implements ISeamlessVaultCreation {

    public static final int PASSWORD_GENERATION_LENGTH = 64;
    public static final int CHECK_VAULT = 1;
    private SecureString password;

    private void startCheckVault() {
        new CheckVaultTask(this).execute();
    }

    private void startCreateVault() {
        // The vault gets a generated password, kept here for the unlock of step 3, and no hint.
        password = new SecureString(SSUtils.createPassword(PASSWORD_GENERATION_LENGTH, true, true, true, true).getBytes(StandardCharsets.UTF_16LE));
        new CreateVaultTask(this).execute(password, new SecureString(new byte[0]));
    }

    private void startUnlockVault() {
        new UnlockVaultTask(this, password).execute(BaseFragment.AuthenticationType.kPassword);
    }

    @Override
    public void startSeamlessVaultCreation() {
        IdscPreference.getAccountAccessToken(new AccessTokenStepCallback(CHECK_VAULT));
    }

    @Override
    public void updateCheckVaultResult(Boolean isVaultExist, Exception e) {
        // CheckVaultTask reports whether the online vault is empty: true means there is none yet.
        // Auto-unboxing throws NullPointerException if the task reports a null result; a false
        // result ends the flow here with no further step.
        if(isVaultExist){
            // Step 2 makes the token callback create the vault.
            IdscPreference.getAccountAccessToken(new AccessTokenStepCallback(2));
        }
    }

    @VisibleForTesting
    class AccessTokenStepCallback implements IdscPreference.AccessTokenCallBack {
        // We use this in order to decide which process should be run after geting access token
        private int step;

        public AccessTokenStepCallback(int step) {
            this.step = step;
        }

        @Override
        public void onSuccess(String s) {
            // Only CHECK_VAULT, 2 and 3 start work; any other step value falls through silently.
            switch (step){
                case CHECK_VAULT:
                    runCheckVault(SeamlessVaultCreation.this);
                    break;
                case 2:
                    startCreateVault();
                    break;
                case 3:
                    runUnlockVault(SeamlessVaultCreation.this);
                    break;
            }
        }

        @Override
        public void onFailure(Exception exception) {
        }
    }

    static void runCheckVault(SeamlessVaultCreation creation) {
        creation.startCheckVault();
    }

    static void runUnlockVault(SeamlessVaultCreation creation) {
        creation.startUnlockVault();
    }

    @Override
    public void updateCreateVaultResult(boolean isSuc, Exception e) {
        if(isSuc){
            // The onboarded flag is keyed per account by appending the NA GUID to a fixed prefix.
            String key = "is_seamless_onboarded_user_prefix" + IdscPreference.getNaGuid();
            ConfigurationManager.getInstance().setSeamlessOnBoardedStatus(true, key);
            // Step 3 makes the token callback start the unlock task with the stored password
            // field.
            IdscPreference.getAccountAccessToken(new AccessTokenStepCallback(3));
            SeamlessLoginUtils.setCurrentTimeToShowResetPasswordRecommendationUI();
        }
    }

    @Override
    public void updateUnlockVaultResult(boolean isSuc, Exception e){
    }
}
