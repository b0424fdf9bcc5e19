package com.lanretro.idsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lanretro.helper.IDSCManager;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.idsc.exception.UserAlreadyExistException;
import com.lanretro.localserver.Accounts;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.lanretro.vault.NAInterface;
import com.lanretro.vault.VaultClientFactory;
import com.lanretro.vault.VaultManager;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sign-in through the SDK's second-generation client (IdscClientImplSSOV2 with IdscPreference):
 * sign-up and account lookup at the local sign-in stand-in; after the web sign-in hands over its
 * refresh token, the session is extended as the app's NALoginTask does: IdscPreference gets an
 * access token from the sign-in service, and the key service answers the user's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdscSignInTest {
    private LocalServers servers;
    private IdscClient client;

    @Before
    public void setUp() throws Exception {
        // a fresh process: no client or token is left from an earlier test
        clearStatic(IdscClientFactory.class, "instance", null);
        clearStatic(VaultClientFactory.class, "instance", null);
        clearStatic(IdscPreference.class, "cachedAccessToken", "");
        IDSCManager.clearIDSCManagerInstance();
        Context context = RuntimeEnvironment.getApplication();
        servers = TestServers.start();
        VaultManager.init(context, new NAInterface() {
            @Override public String getNA() { return ""; }
            @Override public String getNAGuid() { return ""; }
            @Override public String getAccessToken() { return null; }
            @Override public String getAccountType() { return null; }
            @Override public void setAccountType(String id) { }
        }, null);
        client = IdscClientFactory.getIdscClient(context);
    }

    private static void clearStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** What the web sign-in leaves (IdscPreference as JSLicenseAction sets it), then NALoginTask's call. */
    private boolean signIn(String email, String guid, String refreshToken) throws Exception {
        IdscPreference.setNA(email);
        saved();
        IdscPreference.setNaGuid(guid);
        saved();
        IdscPreference.setRefreshToken(refreshToken);
        saved();
        return inBackground(() -> VaultManager.Companion.getInstance().extendSession());
    }

    /** Waits for IdscPreference's background saves of the account (one at a time, as a user's steps come). */
    private static void saved() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (SequencesKt.any(IdscPreference.INSTANCE.getJob().getChildren(), Job::isActive)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    /** Runs the call off the main thread, as the app does, while the main looper delivers the replies. */
    private static <T> T inBackground(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = executor.submit(call);
            long deadline = System.currentTimeMillis() + 20000;
            while (!result.isDone() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return result.get();
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void twoUsersSignUpAndSignInToTheirOwnIds() throws Exception {
        String[] emails = {"hana" + System.nanoTime() + "@example.com", "ivan" + System.nanoTime() + "@example.com"};
        for (String email : emails) {
            assertFalse(client.isNortonAccountExist(email));
            assertTrue(client.signUp(email, "pw-" + email, "First", "Last", "US", false));
            assertTrue(client.isNortonAccountExist(email));
            // the same address can't sign up twice
            try {
                client.signUp(email, "other", "First", "Last", "US", false);
                fail("a second sign-up with the same address");
            } catch (UserAlreadyExistException expected) {
            }
        }
        for (String email : emails) {
            Accounts.User user = servers.accounts().find(email);
            assertTrue(signIn(email, user.guid, servers.accounts().issue("RT", user)));
            assertEquals(user.id, client.getUserID());
            assertEquals(user.id, IdscPreference.getUserId());
            assertEquals(email, IDSCManager.getInstance().getLoggedInNortonAccount());
            // signs out (the stored account and tokens go) before the next user signs in
            IdscPreference.clearAccount();
            saved();
        }
    }

    @Test
    public void aRefreshTokenTheSignInServiceRefusesEndsTheSession() throws Exception {
        Accounts.User user = servers.accounts().addUser("jon" + System.nanoTime() + "@example.com", "pw", "Jon", "L");
        try {
            signIn(user.email, user.guid, "RT-not-issued");
            fail("a refused refresh token must give no session");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof UnableToRetrieveAccessTokenException);
        }
        assertEquals(-1, IdscPreference.getUserId());
    }
}
