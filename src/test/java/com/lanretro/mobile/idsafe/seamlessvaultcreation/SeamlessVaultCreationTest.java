package com.lanretro.mobile.idsafe.seamlessvaultcreation;

import com.evtevo.autofill.testing.Wait;
import com.lanretro.helper.IDSCManager;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.vault.VaultManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Seamless vault creation in the started app, for a user signed in by the web sign-in who has no vault: the flow
 * checks the data store, creates the vault with a generated password, marks the user as seamlessly onboarded and
 * opens the vault.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SeamlessVaultCreationTest {

    @Test
    public void userWithNoVaultGetsOneOpened() throws Exception {
        JsSide.signIn("seamless@example.com", "Signin-pw-1");

        new SeamlessVaultCreation().startSeamlessVaultCreation();

        Wait.until(() -> VaultManager.Companion.getInstance().isVaultOpen() && ConfigurationManager.getInstance()
                .getSeamlessOnBoardedStatus("is_seamless_onboarded_user_prefix" + IdscPreference.getNaGuid()));
        // the data store holds the vault once the app's own work after the unlock has settled
        Wait.until(SeamlessVaultCreationTest::onlineVaultFound);
    }

    private static boolean onlineVaultFound() {
        try {
            return !IDSCManager.getInstance().isOnlineVaultEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
