/*
 * Drives changeOrCreateVaultEvent messages through the bridge for a freshly signed-in account:
 * password validation, creating a vault once, and changing the password of an open vault. Each
 * test signs in first and then talks through a new JsSide. Results are read either from the direct
 * reply of ask or send, or from an event the native side raises afterwards. Closing the vault
 * through VaultManager between steps makes the next unlock go through the password check again.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VaultPasswordWrapperTest {

    /**
     * Builds the nested message shape the handler reads: the event name under
     * changeOrCreateVaultEvent, and the password, hint and reset flag inside DATA. The first test
     * sends the same event without DATA to get the missingData error.
     */
    static WritableMap vaultPasswordMessage(String event, String password, boolean forReset) {
        WritableMap data = JsSide.map("password", password, "hint", "my hint");
        data.putBoolean("shouldValidateForReset", forReset);
        WritableMap message = JsSide.map("eventType", "changeOrCreateVaultEvent", "changeOrCreateVaultEvent", event);
        message.putMap("DATA", data);
        return message;
    }

    @Test
    public void validatePasswordAnswersAndMissingDataFails() throws Exception {
        JsSide.signIn("password.wrapper@example.com", "signin-secret");
        JsSide js = new JsSide();

        ReadableMap answer = (ReadableMap) js.ask(vaultPasswordMessage("validatePassword", "weak", false))[0];
        assertFalse(answer.getBoolean("isMatchingNAPassword"));
        assertFalse(answer.getBoolean("isMatchingOldPassword"));

        assertArrayEquals(new Object[] {"error: missingData"},
                js.ask("eventType", "changeOrCreateVaultEvent", "changeOrCreateVaultEvent", "validatePassword"));
    }

    @Test
    public void createsVaultFromDataOnceAndUnlocksIt() throws Exception {
        JsSide.signIn("create.wrapper@example.com", "signin-secret");
        JsSide js = new JsSide();
        // an empty password is refused with the error the vault code raised, not a null one
        String refused = (String) js.ask(vaultPasswordMessage("createVaultFromData", "", false))[0];
        assertTrue(refused, refused.startsWith("error: ") && !refused.equals("error: null"));

        assertArrayEquals(new Object[] {true}, js.ask(vaultPasswordMessage("createVaultFromData", "Vault-pw-77!", false)));
        // A successful create answers twice: true as the direct reply, then a
        // changeOrCreatePasswordResult event whose DATA holds the success flag.
        ReadableMap result = js.event("changeOrCreateVaultEvent", "changeOrCreatePasswordResult").getMap("DATA");
        assertTrue(result.getBoolean("changeOrCreatePasswordSuccess"));
        // the vault is on the server now: a second create is refused and writes nothing, the first password still opens it
        String again = (String) js.ask(vaultPasswordMessage("createVaultFromData", "Other-pw-99!", false))[0];
        assertTrue(again, again.startsWith("error: "));
        // Closing the open vault makes the following unlock test the stored password instead of
        // finding the vault already open.
        com.lanretro.vault.VaultManager.Companion.getInstance().closeVault();
        assertEquals(true, js.send(unlock("Vault-pw-77!")).value());
    }

    @Test
    public void changesThePasswordOfTheOpenVault() throws Exception {
        JsSide.signIn("change.wrapper@example.com", "signin-secret");
        JsSide js = new JsSide();
        js.createVault("Vault-pw-77!");
        js.send(VaultWrapperTest.add(VaultWrapperTest.ADD, "note", VaultWrapperTest.note("Locker"))).value();

        // The change applies to the vault created and filled just above, so the later read can
        // show that the item survived the new password.
        assertArrayEquals(new Object[] {true}, js.ask(vaultPasswordMessage("changeVaultPasswordFromData", "New-pw-88!", false)));
        // the reset screen's check: the vault's own password matches, a weak other one does not
        assertTrue(js.send(validate("New-pw-88!")).map().getBoolean("isMatchingOldPassword"));
        assertFalse(js.send(validate("weak")).map().getBoolean("isMatchingOldPassword"));
        com.lanretro.vault.VaultManager.Companion.getInstance().closeVault();
        // After the change the old password is refused, with InvalidVaultPassword in the reply's
        // error array, and the new one unlocks.
        assertArrayEquals(new Object[] {"InvalidVaultPassword"}, js.send(unlock("Vault-pw-77!")).error);
        assertEquals(true, js.send(unlock("New-pw-88!")).value());
        // the new password opens the same items
        assertTrue(js.send(VaultWrapperTest.vault("getAllVaultItems", "")).map().getArray("note").toString().contains("Locker"));
    }

    /**
     * Unlike vaultPasswordMessage, this builds the JSON text form, with shouldValidateForReset
     * true and no hint. The password is pasted in unescaped, so it must not contain quotes or
     * backslashes.
     */
    private static String validate(String password) {
        return "{\"eventType\":\"changeOrCreateVaultEvent\",\"changeOrCreateVaultEvent\":\"validatePassword\","
                + "\"DATA\":{\"password\":\"" + password + "\",\"shouldValidateForReset\":true}}";
    }

    /**
     * Also used by VaultWrapperTest; wraps the password in the data object of an
     * unlockWithPassword vault event.
     */
    static String unlock(String password) {
        return VaultWrapperTest.vault("unlockWithPassword", ",\"data\":{\"password\":\"" + password + "\"}");
    }
}
