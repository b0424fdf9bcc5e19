/*
 * Signs a user in through JsSide.signIn, which leaves an access token in IdscPreference, then asks
 * OxygenClient for that user's key twice, once for the current user and once by id, and expects
 * the same key both times. After the local accounts revoke that stored token, the same call must
 * throw AuthExpireException.
 */
package com.lanretro.oxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.oxygen.rest.accounts.messages.Accounts.EncryptionKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Fetching the signed-in user's encryption key through the SDK's OxygenClient, with the access token the app's
 * sign-in left (IdscPreference), against the local key service.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OxygenClientKeyTest {

    @Test
    public void theSignedInUserGetsTheirStableKeyUntilTheServiceForgetsTheToken() throws Exception {
        LocalServers servers = JsSide.signIn("erin@example.com", "sign-in-pw");
        long userId = servers.accounts().find("erin@example.com").id;

        // A new OxygenClient is built with null for each call; the token it sends is the one in
        // IdscPreference.
        OxygenResponse<EncryptionKey> key = new OxygenClient(null).getUsersKey();
        assertTrue(key.isSuccess());
        // The key's entity id is the signed-in user's id from the local accounts.
        assertEquals(userId, key.getData().getEntityId());
        assertFalse(key.getData().getClientKey().isEmpty());
        // asked again by user id, the same key comes back
        OxygenResponse<EncryptionKey> again = new OxygenClient(null).getEncryptionKey(String.valueOf(userId));
        assertTrue(again.isSuccess());
        assertEquals(key.getData().getClientKey(), again.getData().getClientKey());

        // The app still holds the revoked token, so the next request carries a token the service
        // refuses.
        servers.accounts().revoke(IdscPreference.getAccessToken());
        try {
            new OxygenClient(null).getUsersKey();
            fail("a token the service does not know must not get a key");
        } catch (AuthExpireException expected) {
            // the client turns the 401 into an expired sign-in
        }
    }
}
