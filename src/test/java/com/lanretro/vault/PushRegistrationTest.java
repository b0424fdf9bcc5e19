package com.lanretro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.fcm.AppFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.zip.ZipFile;

/**
 * Push registration in the started app: the device's Firebase token goes to the local push service (HTTPS) when the
 * vault opens and is disabled when it closes; a new token from Firebase is registered again. Before the app starts
 * (the Application starts lazily), the device is set up: firebase-messaging's own store holds the token it got when
 * it registered with FCM, and the device's configuration file (ids.properties) names the test servers' ports.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushRegistrationTest {
    private static final String TOKEN_KEY = "|T|000000000000|*";

    @Test
    public void openVaultRegistersTheDeviceTokenOnChannel2AndClosingDisablesIt() throws Exception {
        LocalServers servers = device("device-token-1");
        VaultTestSupport.SignedIn user = VaultTestSupport.signIn(servers, "push.reg@example.com", "sign-in-pw");
        VaultManager vault = VaultTestSupport.openNewVault(user, "Vault-pw-19");
        String userId = String.valueOf(servers.accounts().find(user.email).id);

        assertEquals(List.of("device-token-1"), await(() -> servers.pushTokens(userId, 2), t -> !t.isEmpty()));
        vault.closeVault();
        assertEquals(List.of(), await(() -> servers.pushTokens(userId, 2), List::isEmpty));
    }

    @Test
    public void newTokenFromFirebaseReachesTheListenersAndIsRegisteredAgain() throws Exception {
        LocalServers servers = device("device-token-1");
        Application app = RuntimeEnvironment.getApplication();
        // Firebase keeps the new token, then hands it to the app's messaging service
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString(TOKEN_KEY, token("device-token-2")).commit();
        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("device-token-2");

        String mid = FingerprintManager.getInstance().getMid().toString();
        assertTrue(await(() -> servers.pushTokens(mid, 36), t -> t.contains("device-token-2")).contains("device-token-2"));
    }

    /**
     * A device that registered with FCM (firebase-messaging's token store and its marker file) and whose configuration
     * names the servers' ports; then the app starts.
     */
    private static LocalServers device(String token) throws Exception {
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.lanretro.mobile.idsafe-dataDir");
        Files.createDirectories(data.resolve("no_backup"));
        Files.createFile(data.resolve("no_backup/com.google.android.gms.appid-no-backup"));
        Files.createDirectories(data.resolve("shared_prefs"));
        Files.writeString(data.resolve("shared_prefs/com.google.android.gms.appid.xml"), "<?xml version='1.0' encoding='utf-8'"
                + " standalone='yes' ?>\n<map><string name=\"" + TOKEN_KEY + "\">" + token(token).replace("\"", "&quot;")
                + "</string></map>\n");

        LocalServers servers = LocalServers.start(0);
        Properties config = new Properties();
        Properties settings = new Properties();
        try (InputStream in = PushRegistrationTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        try (ZipFile apk = new ZipFile(config.getProperty("android_resource_apk"))) {
            settings.load(apk.getInputStream(apk.getEntry("assets/app_default.properties")));
        }
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, settings.getProperty(key).replace("127.0.0.1:" + LocalServers.DEFAULT_PORT,
                    "127.0.0.1:" + servers.getPort()).replace("https://127.0.0.1:18482/spoc/", servers.getSpocRegistrationUrl()));
        }
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "ids.properties"))) {
            settings.store(out, "the servers of this test");
        }
        TestServers.trust(servers);
        RuntimeEnvironment.getApplication();
        return servers;
    }

    private static String token(String token) {
        return "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}";
    }

    /** Waits up to 10 s for the service's tokens, running the main thread (where Firebase's task results arrive). */
    private static List<String> await(Supplier<List<String>> tokens, Predicate<List<String>> done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.test(tokens.get()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return tokens.get();
    }
}
