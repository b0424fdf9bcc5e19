package com.lanretro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.localserver.LocalServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The vault's jobs through VaultManager as the app calls it, against the local servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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

    @Test
    public void unlocksWithPasswordRefusesWrongOneAndUnlocksAgainAfterClose() throws Exception {
        VaultTestSupport.SignedIn user = VaultTestSupport.signIn(servers, newEmail("uma"), "sign-in-pw");
        VaultManager vault = VaultTestSupport.startVault(user);
        SecureString password = new SecureString("Vault-pw-2");
        VaultTestSupport.await(c -> vault.createVault(password, "hint", c));
        assertTrue(vault.extendSession());

        Result<Boolean> wrong = VaultTestSupport.await(c -> vault.openVaultUsingPassword("not-it", c));
        assertNotNull(wrong.getException());
        assertFalse(vault.isVaultOpen());

        Result<Boolean> right = VaultTestSupport.await(c -> vault.openVaultUsingPassword("Vault-pw-2", c));
        assertNull(right.getException());
        assertTrue(right.getResult());
        assertTrue(vault.isVaultOpen());

        vault.closeVault();
        assertFalse(vault.isVaultOpen());
        Result<Boolean> again = VaultTestSupport.await(c -> vault.openVaultUsingPassword("Vault-pw-2", c));
        assertTrue(again.getResult());
    }
}
