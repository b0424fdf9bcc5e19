package com.lanretro.mobile.idsafe.wrapper;

import com.facebook.react.bridge.ReadableMap;
import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class VaultWrapperTest {
    static final String VAULT = "bec845ff-60d9-4508-8abc-af74ffbb3198";

    @Test
    public void accountAnswersAndLockedVaultRefusesItems() throws Exception {
        JsSide.signIn("vault.wrapper@example.com", "signin-secret");
        JsSide.online();
        JsSide js = new JsSide();

        ReadableMap account = (ReadableMap) js.ask("eventType", VAULT, "vaultEventType", "d3183f87-1922-4bb8-a04c-148c11c5bd0f")[0];
        assertEquals("vault.wrapper@example.com", account.getString("email"));
        assertTrue(js.ask("eventType", VAULT, "vaultEventType", "0165111c-2249-4f54-a950-0fa504aa8e2a")[0] instanceof String);
        assertArrayEquals(new Object[] {"error: Unable to fetch OID"}, js.ask("eventType", VAULT, "vaultEventType", "getOID"));
        assertArrayEquals(new Object[] {"error: Vault is not AUTHETICATED"},
                js.ask("eventType", VAULT, "vaultEventType", "getAllVaultItems"));
        assertArrayEquals(new Object[] {"error: vaulteventNotFound"}, js.ask("eventType", VAULT, "vaultEventType", "noSuchEvent"));
    }
}
