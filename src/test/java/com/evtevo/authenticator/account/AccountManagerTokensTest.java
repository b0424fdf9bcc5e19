/*
 * Before each test it installs the device key store, starts the local servers on a free port, adds
 * a user and points the account manager's host name at the servers' /sso path before building the
 * AccountManager. save stores an account with an ID token and a given refresh token through a
 * suspend call, and accessToken requests an access token and waits for one of three callbacks.
 * Together they check that a refresh replaces the stored tokens, that clearing makes the next
 * request invalid, and that a refresh token the server refuses is both reported invalid and
 * dropped.
 */
package com.evtevo.authenticator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtevo.authenticator.oidctoken.OidcTokenInfo;
import com.evtevo.authenticator.oidctoken.OidcTokens;
import com.evtevo.autofill.testing.Wait;
import com.evtevo.testing.DeviceKeyStore;
import com.lanretro.localserver.Accounts;
import com.lanretro.localserver.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** OIDC tokens kept by the account manager and refreshed at the local sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagerTokensTest {
    private LocalServers servers;
    private Accounts.User user;
    private AccountManager accountManager;

    /** What the callback heard: "success <token>", "failure" or "invalid". */
    private String answer;

    @Before
    public void setUp() throws Exception {
        DeviceKeyStore.install();
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port, and getBaseUrl carries it into the host name below.
        servers = LocalServers.start(0);
        user = servers.accounts().addUser("jdoe@example.com", "pw", "J", "Doe");
        Provider.Companion.get().getAccountManagerConfig(context).setHostName(servers.getBaseUrl() + "/sso");
        accountManager = new AccountManager(context);
    }

    @After
    public void tearDown() {
        // Closing the servers frees their port after each test.
        servers.close();
    }

    private void save(String refreshToken) throws Exception {
        Account account = new Account("jdoe@example.com", user.guid, "J", "Doe", "", new Date());
        // The ID token is issued by the local accounts for the user; the last two token fields are
        // left empty.
        OidcTokenInfo tokens = new OidcTokenInfo(servers.accounts().issue("ID", user), refreshToken, "", "");
        // saveAccount is a suspend function, so runBlocking calls it from Java with the lambda's
        // continuation and blocks until the Boolean result is known.
        assertTrue((Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> accountManager.saveAccount(account, tokens, continuation)));
    }

    private String accessToken() {
        // Clearing first makes the wait below end on this call's answer, not a previous one.
        answer = null;
        accountManager.getAccessToken("openid", new OidcTokens.AccessTokenCallback() {
            @Override
            public void onOidcAccessTokenSuccess(String token) {
                answer = "success " + token;
            }

            @Override
            public void onOidcAccessTokenFailure() {
                answer = "failure";
            }

            @Override
            public void onOidcAccessTokenInvalid() {
                answer = "invalid";
            }
        });
        // The callback does not arrive before getAccessToken returns, so this waits until one of
        // the three callbacks sets answer.
        Wait.until(() -> answer != null);
        return answer;
    }

    @Test
    public void tokensStoredRefreshedAndRemoved() throws Exception {
        String refreshToken = servers.accounts().issue("RT", user);
        save(refreshToken);
        assertTrue(accountManager.isOidcTokenValid());
        assertEquals(refreshToken, accountManager.getRefreshToken());

        String answer = accessToken();
        assertTrue(answer, answer.startsWith("success "));
        // The prefix is stripped and the local accounts map the token back to its owner as an
        // access token, which must be the same user object.
        assertSame(user, servers.accounts().owner(answer.substring("success ".length()), "AT"));
        // the refreshed tokens replace the stored ones
        assertNotEquals(refreshToken, accountManager.getRefreshToken());
        // The new refresh token is also owned by the same user.
        assertSame(user, servers.accounts().owner(accountManager.getRefreshToken(), "RT"));

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> accountManager.clearAccount(continuation));
        assertFalse(accountManager.isOidcTokenValid());
        assertNull(accountManager.getRefreshToken());
        // With nothing stored, the request ends as "invalid", not "failure".
        assertEquals("invalid", accessToken());
    }

    @Test
    public void refreshTokenRefusedByTheServerIsInvalidAndDropped() throws Exception {
        save("RT-unknown");

        // The server refuses an unknown refresh token, so the result is "invalid" and the stored
        // refresh token is removed as well.
        assertEquals("invalid", accessToken());
        assertNull(accountManager.getRefreshToken());
    }
}
