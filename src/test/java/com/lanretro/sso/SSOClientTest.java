package com.lanretro.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanretro.localserver.TestServers;
import com.lanretro.sso.data.AccountModel;
import com.lanretro.sso.data.BooleanModel;
import com.lanretro.sso.data.STModel;
import com.lanretro.sso.data.TGTModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;

/** Sign-in through the SDK's SSOClient against the local sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSOClientTest {
    private SSOClient client;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        client = new SSOClient();
    }

    @Test
    public void twoUsersSignInAndGetTheirOwnTickets() throws Exception {
        String[] users = {"ann" + System.nanoTime() + "@example.com", "bob" + System.nanoTime() + "@example.com"};
        String[] tickets = new String[2];
        for (int i = 0; i < 2; i++) {
            assertTrue(client.createAccount(users[i], "pass-" + i, "First" + i, "Last", "US", "en"));
            SSOResult<BooleanModel> exists = client.isAccountExists(users[i]);
            assertEquals("true", exists.getData().success);

            SSOResult<TGTModel> login = client.login(users[i], "pass-" + i);
            assertTrue(login.isSuccess());
            SSOResult<STModel> st = client.getST(login.getData().tgt);
            assertTrue(st.isSuccess());
            tickets[i] = st.getData().st;
            assertNotNull(tickets[i]);

            SSOResult<AccountModel> profile = client.getUserProfile(login.getData().tgt);
            assertEquals(users[i], profile.getData().email);
        }
        assertNotEquals(tickets[0], tickets[1]);
    }

    @Test
    public void wrongPasswordAndSignedOutTicketAreRefused() throws Exception {
        String user = "carl" + System.nanoTime() + "@example.com";
        assertTrue(client.createAccount(user, "right", "Carl", "Last", "US", "en"));
        // the same address can't be registered twice
        assertFalse(client.createAccount(user, "other", "Carl", "Last", "US", "en"));

        SSOResult<TGTModel> wrong = client.login(user, "wrong");
        assertFalse(wrong.isSuccess());
        assertEquals(null, wrong.getData());

        SSOResult<TGTModel> login = client.login(user, "right");
        assertTrue(client.logout(login.getData().tgt).isSuccess());
        assertFalse(client.getST(login.getData().tgt).isSuccess());
    }
}
