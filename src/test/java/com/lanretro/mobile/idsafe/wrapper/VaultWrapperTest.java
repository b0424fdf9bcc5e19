package com.lanretro.mobile.idsafe.wrapper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VaultWrapperTest {
    static final String VAULT = "bec845ff-60d9-4508-8abc-af74ffbb3198";

    @Test
    public void accountAnswersAndLockedVaultRefusesItems() throws Exception {
        LocalServers servers = JsSide.signIn("vault.wrapper@example.com", "signin-secret");
        JsSide js = new JsSide();

        ReadableMap account = (ReadableMap) js.ask("eventType", VAULT, "vaultEventType", "d3183f87-1922-4bb8-a04c-148c11c5bd0f")[0];
        assertEquals("vault.wrapper@example.com", account.getString("email"));
        assertTrue(js.ask("eventType", VAULT, "vaultEventType", "0165111c-2249-4f54-a950-0fa504aa8e2a")[0] instanceof String);
        assertArrayEquals(new Object[] {String.valueOf(servers.accounts().find("vault.wrapper@example.com").id)},
                js.ask("eventType", VAULT, "vaultEventType", "getOID"));
        assertArrayEquals(new Object[] {"error: Vault is not AUTHETICATED"},
                js.ask("eventType", VAULT, "vaultEventType", "getAllVaultItems"));
        assertArrayEquals(new Object[] {"error: vaulteventNotFound"}, js.ask("eventType", VAULT, "vaultEventType", "noSuchEvent"));
    }

    @Test
    public void unlocksWithPasswordRefusesWrongOneAddsAndListsItems() throws Exception {
        JsSide.signIn("vault.items@example.com", "signin-secret");
        JsSide js = new JsSide();
        assertArrayEquals(new Object[] {true},
                js.ask(VaultPasswordWrapperTest.vaultPasswordMessage("createVaultFromData", "Vault-pw-55!", false)));
        js.event("changeOrCreateVaultEvent", "changeOrCreatePasswordResult");
        com.lanretro.vault.VaultManager.Companion.getInstance().closeVault();

        // the unlock screen's own message form: unlockEvent with unlockEventType, no vaultEventType
        WritableMap wrong = JsSide.map("eventType", "unlockEvent", "unlockEventType", "unlockWithPassword");
        wrong.putMap("data", JsSide.map("password", "not-the-password"));
        assertArrayEquals(new Object[] {"error: InvalidVaultPassword"}, js.ask(wrong));
        WritableMap right = JsSide.map("eventType", VAULT, "vaultEventType", "unlockWithPassword");
        right.putMap("data", JsSide.map("password", "Vault-pw-55!"));
        assertArrayEquals(new Object[] {true}, js.ask(right));

        WritableMap login = JsSide.map("siteName", "Example", "loginURL", "https://example.com", "username", "ann",
                "password", "site-pw-1", "loginNotes", "", "favIcon", "");
        login.putNull("guid");
        for (String flag : new String[] {"secure", "favorite", "autofillEnabled", "autoSubmitEnabled"}) {
            login.putBoolean(flag, false);
        }
        WritableMap add = JsSide.map("eventType", VAULT, "vaultEventType", "eec66dc2-84b6-11ec-a8a3-0242ac120002", "itemType", "login");
        add.putMap("data", login);
        ReadableMap added = (ReadableMap) js.ask(add)[0];
        assertEquals("ann", added.getString("username"));

        ReadableMap all = (ReadableMap) js.ask("eventType", VAULT, "vaultEventType", "getAllVaultItems")[0];
        assertEquals(1, all.getArray("login").size());
        assertTrue(all.getArray("login").toString().contains(added.getString("guid")));
    }
}
