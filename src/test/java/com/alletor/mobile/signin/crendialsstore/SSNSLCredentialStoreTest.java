/*
 * Runs one credential-store round trip in the started app. Two users are persisted, then read back
 * through a second store instance, which shows the stored data does not live in the first object.
 * An id that was never stored gives null, persisting the same id again replaces the password, and
 * an empty password is rejected with IllegalArgumentException.
 */
package com.alletor.mobile.signin.crendialsstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alletor.mobile.signin.SSAutoSignIn;
import com.alletor.mobile.signin.model.SSCredentials;
import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The sign-in credential store in the started app (its IVs kept in the app's ConfigurationManager), on the device's key store. */
@RunWith(AppRunner.class)
public class SSNSLCredentialStoreTest {

    @Test
    public void storedCredentialIsRetrievedForItsUserOnlyReplacedByANewPasswordAndNeverEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Guards the rest: the store is tested only where auto sign-in is reported as supported.
        assertTrue(SSAutoSignIn.isAutoSignInSupported(context));
        ISSCredentialStore store = new SSNSLCredentialStore();
        store.persist("guid-1", "jdoe@example.com", "Pa55word!", context);
        store.persist("guid-2", "other@example.com", "0ther-pw", context);

        SSCredentials credentials = new SSNSLCredentialStore().retrieve("guid-1", context);
        assertEquals("jdoe@example.com", credentials.getUserName());
        assertEquals("Pa55word!", credentials.getPassword());
        assertEquals("0ther-pw", store.retrieve("guid-2", context).getPassword());
        // guid-3 was never persisted.
        assertNull(store.retrieve("guid-3", context));

        // Same id and user with a new password; retrieve must now return the newer one.
        store.persist("guid-1", "jdoe@example.com", "N3w-pass", context);
        assertEquals("N3w-pass", store.retrieve("guid-1", context).getPassword());
        assertThrows(IllegalArgumentException.class, () -> store.persist("guid-1", "jdoe@example.com", "", context));
    }
}
