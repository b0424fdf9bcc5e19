package com.lanretro.oxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.evtevo.testing.DeviceKeyStore;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.localserver.Accounts;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.lanretro.oxygen.rest.accounts.messages.Accounts.EncryptionKey;
import com.lanretro.vault.NAInterface;
import com.lanretro.vault.VaultManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Fetching the user's encryption key through the SDK's OxygenClient, signed in with the access token
 * IdscPreference gets from the app's sign-in (NAInterface), against the local key service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OxygenClientKeyTest {
    private LocalServers servers;
    private String accessToken;

    @Before
    public void setUp() throws Exception {
        // the device key store the SDK keeps its secrets in (test stand-in from the autofill part)
        DeviceKeyStore.install();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2c0ffee02");
        VaultManager.init(context, new NAInterface() {
            @Override public String getNA() { return "na"; }
            @Override public String getNAGuid() { return "guid"; }
            @Override public String getAccessToken() { return accessToken; }
            @Override public String getAccountType() { return null; }
            @Override public void setAccountType(String id) { }
        }, null);
        servers = TestServers.start();
    }

    @Test
    public void eachOfTwoUsersGetsTheirOwnStableKey() throws Exception {
        Accounts.User[] users = {
                servers.accounts().addUser("erin" + System.nanoTime() + "@example.com", "pw", "Erin", "L"),
                servers.accounts().addUser("finn" + System.nanoTime() + "@example.com", "pw", "Finn", "L")};
        String[] keys = new String[2];
        for (int i = 0; i < 2; i++) {
            accessToken = servers.accounts().issue("AT", users[i]);
            OxygenResponse<EncryptionKey> key = new OxygenClient(null).getUsersKey();
            assertTrue(key.isSuccess());
            assertEquals(users[i].id, key.getData().getEntityId());
            assertEquals(users[i].id, IdscPreference.getUserId());
            keys[i] = key.getData().getClientKey();
            assertTrue(!keys[i].isEmpty());
            // asked again by user id, the same key comes back
            OxygenResponse<EncryptionKey> again = new OxygenClient(null).getEncryptionKey(String.valueOf(users[i].id));
            assertTrue(again.isSuccess());
            assertEquals(key.getData().getClientKey(), again.getData().getClientKey());
        }
        assertTrue(!keys[0].equals(keys[1]));
    }

    @Test
    public void aTokenTheServiceDoesNotKnowIsRefused() throws Exception {
        accessToken = "AT-not-issued";
        try {
            new OxygenClient(null).getUsersKey();
            fail("an unknown token must not get a key");
        } catch (AuthExpireException expected) {
            // the client turns the 401 into an expired sign-in
        }
    }
}
