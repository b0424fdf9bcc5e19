package com.lanretro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.localserver.LocalServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;

/** The vault's jobs through VaultManager as the app calls it, against the local servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VaultManagerTest {
    private LocalServers servers;

    @Before
    public void setUp() throws Exception {
        servers = VaultTestSupport.servers();
    }

    private static String newEmail(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    @Test
    public void createsVaultForSignedInUserOnce() throws Exception {
        VaultTestSupport.SignedIn user = VaultTestSupport.signIn(servers, newEmail("vera"), "sign-in-pw");
        VaultManager vault = VaultTestSupport.startVault(user);
        SecureString password = new SecureString("Vault-pw-1");

        Result<Boolean> created = VaultTestSupport.await(c -> vault.createVault(password, "first pet", c));
        assertNull(created.getException());
        assertTrue(created.getResult());
        // the vault is on the server now: a second create writes nothing
        Result<Boolean> again = VaultTestSupport.await(c -> vault.createVault(password, "first pet", c));
        assertEquals(Boolean.FALSE, again.getResult());
    }
}
