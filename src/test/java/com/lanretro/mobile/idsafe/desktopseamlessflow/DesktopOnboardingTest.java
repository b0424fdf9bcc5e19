/*
 * Runs desktop onboarding against a remote-unlock server started locally for the test. Sign-in
 * points the unlock client's endpoint at that server and a vault is created. A protobuf request
 * carrying a fresh RSA public key is Base64-encoded into the link that opens EntryActivity, and
 * HostActivity then answers the bridge's setupRemoteUnlock event. Afterwards the test reads the
 * registered device key and the stored response back from the server, unwraps the payload with the
 * desktop's private key, and compares the keys inside with the app's own.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.localserver.RemoteUnlockServer;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboarding;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboardingKeys;
import com.lanretro.mobile.idsafe.ui.EntryActivity;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.idsafe.util.DataHolder;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.secureenclave.KeyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Desktop onboarding from a scanned QR code, in the started app with a signed-in user and an open vault: the QR
 * code's link opens the app, the JavaScript asks for the remote-unlock set-up; the app registers the device at the
 * local service (its key pair in the device key store) and answers the desktop with its vault keys and refresh token,
 * sealed with AES-GCM under a key wrapped by RSA-OAEP with the desktop's public key.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DesktopOnboardingTest {

    @Test
    public void scannedDesktopGetsTheVaultKeysAndTheDeviceIsRegistered() throws Exception {
        // Port 0 lets the server take any free port; try-with-resources stops it even when an
        // assertion fails.
        try (RemoteUnlockServer remoteUnlock = RemoteUnlockServer.start(0)) {
            // The extra key and value replace the unlock client's gateway endpoint with the local
            // server's; the account found afterwards gives the GUID used below to look up the
            // device key.
            String guid = JsSide.signIn("desk@example.com", "Signin-pw-1", "apigateway.endpoint."
                    + "com.lanretro.idsafe.remoteunlock.UnlockManagerClient", remoteUnlock.getEndpoint()).accounts().find("desk@example.com").guid;
            JsSide js = new JsSide();
            js.createVault("Vault-pw-1");

            // the desktop's QR code, scanned: its link opens the app, whose host screen runs the JavaScript
            KeyPair desktop = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            // The payload is itself a serialized message holding the X.509-encoded public key as
            // Base64 text; the whole request is then Base64 without line breaks for the link's
            // payload parameter.
            String request = Base64.encodeToString(SeamlessOnboarding.seamlessOnboardingRequest.newBuilder().setEntityId("desktop-7")
                    .setPayload(SeamlessOnboardingKeys.seamlessOnboardingRequestKeys.newBuilder().setPublicKey(Base64.encodeToString(
                            desktop.getPublic().getEncoded(), Base64.NO_WRAP)).build().toByteString()).build().toByteArray(), Base64.NO_WRAP);
            Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("idsafe://onboard").buildUpon().appendQueryParameter("payload", request).build())).setup();
            // The host screen is set up after the link has been delivered to the entry screen.
            Robolectric.buildActivity(HostActivity.class).setup();
            assertArrayEquals(new Object[] {true}, js.ask("eventType", "onboardingEvent", "onboardingEvent", "setupRemoteUnlock"));

            // The device id is the machine id, and the server files registered devices under it.
            String mid = FingerprintManager.getInstance().getMid().toString();
            // The public key the server received must equal the key the device key store holds
            // under the user's GUID.
            assertArrayEquals(new KeyManager("AndroidKeyStore").getPublicKey(guid).getData(),
                    remoteUnlock.devices().get(mid).getPubKey().toByteArray());
            SeamlessOnboarding.seamlessOnboardingResponse response = SeamlessOnboarding.seamlessOnboardingResponse.parseFrom(
                    Base64.decode(remoteUnlock.seamlessResponses().get(0), Base64.NO_WRAP));
            assertEquals("desktop-7", response.getEntityId());
            assertEquals(mid, response.getDeviceId());
            // The message carries the status as a number, so it is compared with the enum's value.
            assertEquals(StatusType.REQUEST_OK.getValue(), response.getStatusCode());

            // the desktop opens the payload: RSA-OAEP (SHA-512) wrapped AES key, then AES-GCM with a zero nonce
            byte[] payload = response.getPayload().toByteArray();
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, desktop.getPrivate(),
                    new OAEPParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, PSource.PSpecified.DEFAULT));
            // The first 256 bytes are taken as the RSA-wrapped AES key, one block for a 2048-bit
            // key; the remaining bytes are the GCM ciphertext followed by its tag.
            byte[] aesKey = rsa.doFinal(payload, 0, 256);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag and a 16-byte IV, which must match the way the app sealed the payload.
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, new byte[16]));
            SeamlessOnboardingKeys.seamlessOnboardingKeys keys = SeamlessOnboardingKeys.seamlessOnboardingKeys.parseFrom(
                    aes.doFinal(payload, 256, payload.length - 256));
            Application app = RuntimeEnvironment.getApplication();
            assertEquals(IdscPreference.getRefreshToken(), keys.getRefreshToken());
            // The key sent must equal the key the signed-in client holds for the open vault.
            assertArrayEquals(IdscClientFactory.getIdscClient(app).getKey().access(), keys.getEncryptionKey().toByteArray());
            // answered: the request is not kept for another answer
            assertNull(DataHolder.getInstance().retrieve("entityid_from_onboarding_request"));
        }
    }
}
