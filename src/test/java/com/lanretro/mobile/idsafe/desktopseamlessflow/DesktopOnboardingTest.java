package com.lanretro.mobile.idsafe.desktopseamlessflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.helper.IDSCManager;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.RemoteUnlockServer;
import com.lanretro.localserver.TestServers;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboarding;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboardingKeys;
import com.lanretro.mobile.idsafe.util.DataHolder;
import com.lanretro.mobile.idsafe.wrapper.VaultRemoteUnlockHelper;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.sso.SSOClient;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.NAInterface;
import com.lanretro.vault.VaultClientFactory;
import com.lanretro.vault.VaultManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Desktop onboarding from a scanned QR code: the app registers the device for remote unlock at the
 * local service (its key pair in the device key store) and answers the desktop with its vault keys
 * and refresh token, sealed with AES-GCM under a key wrapped by RSA-OAEP with the desktop's public key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesktopOnboardingTest {
    private RemoteUnlockServer remoteUnlock;

    @After
    public void tearDown() {
        if (remoteUnlock != null) {
            remoteUnlock.close();
        }
    }

    @Test
    public void scannedDesktopGetsTheVaultKeysAndTheDeviceIsRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServers servers = TestServers.start();
        remoteUnlock = RemoteUnlockServer.start(0);
        Properties settings = ConfigurationManager.getInstance().loadDefaultProperties();
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, settings.getProperty(key)
                    .replace("127.0.0.1:" + LocalServers.DEFAULT_PORT, "127.0.0.1:" + servers.getPort()));
        }
        settings.setProperty("apigateway.endpoint.com.lanretro.idsafe.remoteunlock.UnlockManagerClient", remoteUnlock.getEndpoint());
        FingerprintManager.getInstance().initialize(app);
        IdscUtils.init(app);

        // signed in at the sign-in stand-in, vault created and open
        String email = "desk" + System.nanoTime() + "@example.com";
        SSOClient sso = new SSOClient();
        sso.createAccount(email, "sign-in-pw", "Ann", "Lee", "US", "en");
        String token = sso.getST(sso.login(email, "sign-in-pw").getData().tgt).getData().st;
        String guid = servers.accounts().find(email).guid;
        clearStatic(IdscClientFactory.class, "instance");
        clearStatic(VaultClientFactory.class, "instance");
        IDSCManager.clearIDSCManagerInstance();
        VaultManager.init(app, new Account(email, guid, token), null);
        // what the app's start hands on after VaultManager.init: the SDK's error pings need these
        com.lanretro.ping.PingImplement.getInstance().init(app);
        VaultManager vault = VaultManager.Companion.getInstance();
        SecureString password = new SecureString("Vault-pw-1");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> vault.createVault(password, "hint", c));
        vault.extendSession();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> vault.openVaultUsingPassword("Vault-pw-1", c));
        assertTrue(vault.isVaultOpen());
        IdscPreference.setContext(app);
        IdscPreference.setNaGuid(guid);
        IdscPreference.setRefreshToken("refresh-desk");
        for (int i = 0; i < 100 && IdscPreference.getRefreshToken() == null; i++) {
            Thread.sleep(20);
        }

        // the QR code's request, kept as EntryActivity keeps it
        KeyPair desktop = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        DataHolder.getInstance().save("public_key_from_onboarding_request", desktop.getPublic().getEncoded());
        DataHolder.getInstance().save("entityid_from_onboarding_request", "desktop-7");

        List<Object> results = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VaultRemoteUnlockHelper(activity, args -> results.add(args[0]), args -> results.add("failed: " + args[0]))
                .setupRemoteUnlock();
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList((Object) true), results);

        String mid = FingerprintManager.getInstance().getMid().toString();
        assertArrayEquals(new KeyManager("AndroidKeyStore").getPublicKey(guid).getData(),
                remoteUnlock.devices().get(mid).getPubKey().toByteArray());
        SeamlessOnboarding.seamlessOnboardingResponse response = SeamlessOnboarding.seamlessOnboardingResponse.parseFrom(
                Base64.getDecoder().decode(remoteUnlock.seamlessResponses().get(0)));
        assertEquals("desktop-7", response.getEntityId());
        assertEquals(mid, response.getDeviceId());
        assertEquals(StatusType.REQUEST_OK.getValue(), response.getStatusCode());

        // the desktop opens the payload: RSA-OAEP (SHA-512) wrapped AES key, then AES-GCM with a zero nonce
        byte[] payload = response.getPayload().toByteArray();
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, desktop.getPrivate(),
                new OAEPParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, PSource.PSpecified.DEFAULT));
        byte[] aesKey = rsa.doFinal(payload, 0, 256);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, new byte[16]));
        SeamlessOnboardingKeys.seamlessOnboardingKeys keys = SeamlessOnboardingKeys.seamlessOnboardingKeys.parseFrom(
                aes.doFinal(payload, 256, payload.length - 256));
        assertEquals("refresh-desk", keys.getRefreshToken());
        assertArrayEquals(IdscClientFactory.getIdscClient(app).getKey().access(), keys.getEncryptionKey().toByteArray());
        // answered: the request is not kept for another answer
        assertNull(DataHolder.getInstance().retrieve("entityid_from_onboarding_request"));
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The host app's account: the signed-in user and the token the sign-in gave. */
    private static final class Account implements NAInterface {
        private final String email;
        private final String guid;
        private final String accessToken;

        Account(String email, String guid, String accessToken) {
            this.email = email;
            this.guid = guid;
            this.accessToken = accessToken;
        }

        @Override public String getNA() { return email; }
        @Override public String getNAGuid() { return guid; }
        @Override public String getAccessToken() { return accessToken; }
        @Override public String getAccountType() { return null; }
        @Override public void setAccountType(String id) { }
    }
}
