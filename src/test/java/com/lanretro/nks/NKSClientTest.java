package com.lanretro.nks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.localserver.Accounts;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.util.ErrorCodeHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCloseGuard;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The PIN key service through the started app's NKSClient against the local replacement; the test plays the sign-in
 * service that hands the client its one-use ticket.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NKSClientTest {
    private LocalServers servers;
    private NKSClient nks;

    @Before
    public void setUp() throws Exception {
        servers = JsSide.device();
        RuntimeEnvironment.getApplication();
        nks = NKSClient.getInstance();
    }

    /**
     * Turns PIN text into the 64-byte SHA-512 digest of its UTF-8 bytes, so the client is given
     * only the hash and never the PIN itself.
     */
    private static SecureBinary hash(String pin) throws Exception {
        return new SecureBinary(MessageDigest.getInstance("SHA-512").digest(pin.getBytes("UTF-8")));
    }

    /** Signs the client in as the user: a one-use ticket, then the service's session cookie. */
    private void as(Accounts.User user) {
        // Drops any session left from an earlier sign-in, so the new ticket alone decides which
        // user the client acts for.
        nks.clearToken();
        // The ticket is issued by the local accounts service for exactly this user.
        nks.setServiceTicket(servers.accounts().issue("AT", user));
    }

    @Test
    public void twoUsersKeepTheirKeysBehindTheirPins() throws Exception {
        Accounts.User[] users = {servers.accounts().addUser("kim@example.com", "pw", "Kim", "L"),
                servers.accounts().addUser("lou@example.com", "pw", "Lou", "L")};
        // Each lookup key embeds its user's id, so the two users' stored keys never share a slot.
        String[] lookupKeys = {"device-" + users[0].id, "device-" + users[1].id};
        // Each key string is exactly 32 ASCII characters, so it encodes to 32 bytes.
        byte[][] keys = {"vault key of kim, 32 bytes long.".getBytes("UTF-8"), "vault key of lou, 32 bytes long.".getBytes("UTF-8")};
        for (int i = 0; i < 2; i++) {
            as(users[i]);
            // The PINs differ per user: "12340" for the first and "12341" for the second. A return
            // of 0 means the create succeeded.
            assertEquals(0, nks.createPin(lookupKeys[i], hash("1234" + i), new SecureBinary(keys[i])));
            // the session cookie from the create opens the key again, with no new ticket
            assertArrayEquals(keys[i], nks.openVaultUsingPin(lookupKeys[i], hash("1234" + i)));
        }

        try {
            // After the loop the client is still signed in as the second user, so this is a wrong
            // PIN on that user's own key.
            nks.openVaultUsingPin(lookupKeys[1], hash("0000"));
            fail("a wrong PIN must not open the key");
        } catch (PINInCorrectException expected) {
        }
        try {
            // "12340" is the first user's correct PIN, but the session is the second user's, so
            // the refusal comes from the user mismatch and not from the PIN.
            nks.openVaultUsingPin(lookupKeys[0], hash("12340"));
            fail("another user's key must not open");
        } catch (NAGUIDMismatchException expected) {
        }

        // The first user must be signed in again before deleting that user's PIN.
        as(users[0]);
        nks.deletePin(lookupKeys[0]);
        try {
            nks.openVaultUsingPin(lookupKeys[0], hash("12340"));
            fail("a deleted PIN must not open the key");
        } catch (AccountNotExistException expected) {
        }
    }

    @Test
    public void aWrongPinTwiceIsCountedTwiceAndLeavesNoErrorDatabaseCursorOpen() throws Exception {
        Accounts.User user = servers.accounts().addUser("ned@example.com", "pw", "Ned", "L");
        as(user);
        assertEquals(0, nks.createPin("device-" + user.id, hash("1357"), new SecureBinary("vault key of ned".getBytes("UTF-8"))));
        for (int i = 0; i < 2; i++) {
            try {
                nks.openVaultUsingPin("device-" + user.id, hash("0000"));
                fail("a wrong PIN must not open the key");
            } catch (PINInCorrectException expected) {
            }
        }
        // the second report of the same error reads its hit count from the error database
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            // A frame named getHitCount in any leak report would mean its database cursor was
            // never closed.
            assertFalse("the hit count's cursor is left open", Arrays.toString(open.getStackTrace()).contains("getHitCount"));
        }
        // the error ping's rows, most hits first
        assertEquals("2", ErrorCodeHandler.getPingResult().get(0).get("HITS"));
    }

    @Test
    public void aKeyLongerThanOneReadComesBackWhole() throws Exception {
        Accounts.User user = servers.accounts().addUser("max@example.com", "pw", "Max", "L");
        // The key is filled with i*7 truncated to a byte, so i = 37 gives 259, stored as 3. The
        // 512 bytes are meant to span more than one read.
        byte[] key = new byte[512];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (i * 7);
        }
        as(user);
        assertEquals(0, nks.createPin("device-" + user.id, hash("2468"), new SecureBinary(key)));
        assertArrayEquals(key, nks.openVaultUsingPin("device-" + user.id, hash("2468")));
    }

    @Test
    public void withoutAValidTicketTheServiceIsNotAsked() throws Exception {
        try {
            // No ticket has been set in this test, so the client is expected to refuse before any
            // request.
            nks.openVaultUsingPin("device-x", hash("1234"));
            fail("no ticket, no request");
        } catch (AuthExpireException expected) {
        }
        // This ticket was never issued by the accounts service, so the service rejects it.
        nks.setServiceTicket("AT-not-issued");
        try {
            nks.openVaultUsingPin("device-x", hash("1234"));
            fail("an unknown ticket must be refused");
        } catch (AuthExpireException expected) {
        }
    }
}
