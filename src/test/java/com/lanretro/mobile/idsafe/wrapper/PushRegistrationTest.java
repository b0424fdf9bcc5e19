/*
 * Tests push token registration against local servers. registeredWithFcm writes
 * firebase-messaging's preference file and no-backup marker into the app's data directory before
 * the lazy Application is created, so the app starts with a token already stored. The first test
 * signs in, creates a vault, waits for the server to list that token for the user on channel 2,
 * then signs out and waits for the list to empty. The second test stores a new token, hands it to
 * the messaging service, and waits for it under the device's mid on channel 36.
 */
package com.lanretro.mobile.idsafe.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evtevo.autofill.testing.Wait;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.fcm.AppFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Push registration in the started app: the device's Firebase token goes to the local push service (HTTPS) when the
 * vault opens and is disabled at sign-out; a new token from Firebase is registered again. Before the app starts (the
 * Application starts lazily), firebase-messaging's own store holds the token the device got when it registered with
 * FCM, and the device's configuration names the test servers (JsSide.device).
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushRegistrationTest {
    /**
     * One key for the token entry, used both in the XML written before start and in the later
     * edit, so both write the same entry.
     */
    private static final String TOKEN_KEY = "|T|000000000000|*";

    @Test
    public void openVaultRegistersTheDeviceTokenOnChannel2AndSignOutDisablesIt() throws Exception {
        registeredWithFcm("device-token-1");
        LocalServers servers = JsSide.signIn("push.reg@example.com", "sign-in-pw");
        JsSide js = new JsSide();
        js.createVault("Vault-pw-19!");
        // The server-side account id, as a string, keys the server's token lookup.
        String userId = String.valueOf(servers.accounts().find("push.reg@example.com").id);

        // Registration happens in the background after the vault opens, so the test polls first
        // and only then compares the exact list.
        Wait.until(() -> !servers.pushTokens(userId, 2).isEmpty());
        assertEquals(List.of("device-token-1"), servers.pushTokens(userId, 2));
        // Sign-out answers with an empty success; disabling the token on the server follows in the
        // background, hence the wait after it.
        assertArrayEquals(new Object[0], js.ask("eventType", VaultWrapperTest.VAULT, "vaultEventType", "signOut"));
        Wait.until(() -> servers.pushTokens(userId, 2).isEmpty());
    }

    @Test
    public void newTokenFromFirebaseReachesTheListenersAndIsRegisteredAgain() throws Exception {
        registeredWithFcm("device-token-1");
        LocalServers servers = JsSide.device();
        // Firebase keeps the new token, then hands it to the app's messaging service
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString(TOKEN_KEY, token("device-token-2")).commit();
        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("device-token-2");

        // No user signs in in this test, so the token is looked up under the device's mid on
        // channel 36.
        String mid = FingerprintManager.getInstance().getMid().toString();
        Wait.until(() -> servers.pushTokens(mid, 36).contains("device-token-2"));
    }

    /** The device registered with FCM: firebase-messaging's token store and its no-backup marker file. */
    public static void registeredWithFcm(String token) throws Exception {
        // The files go in the data directory for the app's package under the test's temp
        // directory, in no_backup and shared_prefs, so they exist when the Application starts.
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.lanretro.mobile.idsafe-dataDir");
        Files.createDirectories(data.resolve("no_backup"));
        Files.createFile(data.resolve("no_backup/com.google.android.gms.appid-no-backup"));
        Files.createDirectories(data.resolve("shared_prefs"));
        // Quotes in the token JSON are written as &quot; so the XML holds the JSON as the string's
        // text.
        Files.writeString(data.resolve("shared_prefs/com.google.android.gms.appid.xml"), "<map><string name=\"" + TOKEN_KEY
                + "\">" + token(token).replace("\"", "&quot;") + "</string></map>");
    }

    /**
     * The entry holds the token, the app's version code and the current wall-clock time as
     * timestamp.
     */
    private static String token(String token) {
        // kept for the app's version code (its manifest's), as Firebase keeps it
        return "{\"token\":\"" + token + "\",\"appVersion\":\"3726\",\"timestamp\":" + System.currentTimeMillis() + "}";
    }
}
