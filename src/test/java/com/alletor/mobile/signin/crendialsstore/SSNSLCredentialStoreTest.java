package com.alletor.mobile.signin.crendialsstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alletor.mobile.signin.SSAutoSignIn;
import com.alletor.mobile.signin.model.SSCredentials;
import com.evtevo.testing.DeviceKeyStore;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSNSLCredentialStoreTest {
    private Context context;

    @Before
    public void setUp() {
        DeviceKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        ConfigurationManager.init(context);
    }

    @Test
    public void storedCredentialIsRetrievedForItsUserOnly() throws Exception {
        assertTrue(SSAutoSignIn.isAutoSignInSupported(context));
        ISSCredentialStore store = new SSNSLCredentialStore();
        store.persist("guid-1", "jdoe@example.com", "Pa55word!", context);
        store.persist("guid-2", "other@example.com", "0ther-pw", context);

        SSCredentials credentials = new SSNSLCredentialStore().retrieve("guid-1", context);
        assertEquals("jdoe@example.com", credentials.getUserName());
        assertEquals("Pa55word!", credentials.getPassword());
        assertEquals("0ther-pw", store.retrieve("guid-2", context).getPassword());
        assertNull(store.retrieve("guid-3", context));
    }

    @Test
    public void changedPasswordReplacesTheStoredOne() throws Exception {
        ISSCredentialStore store = new SSNSLCredentialStore();
        store.persist("guid-1", "jdoe@example.com", "Pa55word!", context);
        store.persist("guid-1", "jdoe@example.com", "N3w-pass", context);

        assertEquals("N3w-pass", store.retrieve("guid-1", context).getPassword());
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyPasswordIsRefused() throws Exception {
        new SSNSLCredentialStore().persist("guid-1", "jdoe@example.com", "", context);
    }
}
