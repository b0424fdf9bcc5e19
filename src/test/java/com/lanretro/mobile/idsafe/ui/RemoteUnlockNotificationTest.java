/*
 * Exercises remote unlock through a started app against a local RemoteUnlockServer. setUp signs in
 * with the unlock client's endpoint pointed at that server, opens the host screen and sends the
 * setup event. It then waits until the server holds a registered device, whose public key every
 * request needs. Each test builds an unlock request as a desktop would, delivers it as a channel
 * 36 push, reads the notification posted under id 50 and launches TransparentActivity with one
 * action's intent. The server's recorded responses are then decoded and checked. Expired requests,
 * five minutes old, get no response.
 */
package com.lanretro.mobile.idsafe.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.evtevo.autofill.testing.Wait;
import com.google.firebase.messaging.RemoteMessage;
import com.google.protobuf.ByteString;
import com.lanretro.localserver.RemoteUnlockServer;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.fcm.AppFirebaseMessagingService;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.remotevaultunlock.vaultunlock.exception.StatusType;
import com.lanretro.vault.unlock.messages.Unlock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * A desktop's unlock request arrives, in the started app with a signed-in user whose device the app registered for
 * remote unlock, as a push message on channel 36 handed to the manifest's push service: the app posts the request
 * notification; its accept action (TransparentActivity) answers the local remote-unlock service with the vault key
 * sealed under the desktop's session key, its reject action answers without it.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteUnlockNotificationTest {
    /**
     * The secret the test desktop seals for the device, and expects back sealed under the session
     * key when the user accepts.
     */
    private final byte[] vaultKey = "vault-key-32-bytes-long-0123456".getBytes(StandardCharsets.UTF_8);
    /**
     * 64 bytes filled at random in setUp. The first 32 are the AES key and the last 32 the GCM
     * nonce used to open the accepted key.
     */
    private final byte[] sessionKey = new byte[64];
    private Application app;
    private RemoteUnlockServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = RemoteUnlockServer.start(0);
        // The extra pair is a property name and the local server's endpoint, so the app's unlock
        // client talks to this server. The returned account's guid becomes both the push entity
        // and the payload's naguid.
        guid = JsSide.signIn("ru@example.com", "Signin-pw-1", "apigateway.endpoint.com.lanretro.idsafe.remoteunlock.UnlockManagerClient",
                server.getEndpoint()).accounts().find("ru@example.com").guid;
        app = RuntimeEnvironment.getApplication();
        // registered for remote unlock: the JavaScript on the host screen asks, the app registers the device's key pair
        Robolectric.buildActivity(HostActivity.class).setup();
        new JsSide().send("{\"eventType\":\"remoteUnlockEvent\",\"remoteUnlockEvent\":\"setupRemoteUnlock\"}");
        // Waits for the device registration, since pushUnlockRequest reads the first device's
        // public key from the server.
        Wait.until(() -> !server.devices().isEmpty());
        new SecureRandom().nextBytes(sessionKey);
    }

    @After
    public void tearDown() {
        // Closes the local server after each test so the next setUp starts a fresh one.
        server.close();
    }

    @Test
    public void acceptSendsTheVaultKeySealedForTheSessionAndRejectSendsNoKey() throws Exception {
        Notification notification = pushUnlockRequest("session-a");
        // Action 0 is reject and action 1 is accept; the taps below rely on that order.
        assertEquals(app.getString(R.string.remote_unlock_reject_btn), notification.actions[0].title.toString());
        assertEquals(app.getString(R.string.remote_unlock_accept_btn), notification.actions[1].title.toString());

        ActivityController<TransparentActivity> accept = tap(notification.actions[1]);
        // Index 0, because this is the first response the server records in this test.
        Unlock.UnlockResponse accepted = awaitResponse(0, accept);
        assertEquals("session-a", accepted.getBumpSessionid());
        assertEquals(StatusType.REQUEST_OK.getValue(), accepted.getStatusCode());
        // The desktop side must recover the exact vault key. That shows the app opened the request
        // and sealed the key again under the session key.
        assertArrayEquals(vaultKey, openWithSessionKey(accepted.getEncKey()));
        assertTrue(accept.get().isFinishing());
        // Accepting clears the request notification.
        assertNull(shadowOf(notificationManager()).getNotification(50));

        ActivityController<TransparentActivity> reject = tap(pushUnlockRequest("session-b").actions[0]);
        Unlock.UnlockResponse rejected = awaitResponse(1, reject);
        assertEquals("session-b", rejected.getBumpSessionid());
        // Reject answers the session with an empty key.
        assertEquals("", rejected.getEncKey());
        assertTrue(reject.get().isFinishing());
    }

    @Test
    public void expiredRequestIsNotAnsweredAndAcceptShowsTheError() throws Exception {
        // 300000 ms is 5 × 60 × 1000, so the request's time is five minutes in the past.
        Notification notification = pushUnlockRequest("session-old", System.currentTimeMillis() - 300000L);
        ActivityController<TransparentActivity> accept = tap(notification.actions[1]);
        // the error dialog, among what the app starts (the host screen goes on to its web sign-in meanwhile)
        Wait.until(() -> {
            Intent next = shadowOf(accept.get()).getNextStartedActivity();
            return next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // An expired request must leave the server's response list empty.
        assertTrue(server.unlockResponses().isEmpty());
    }

    @Test
    public void expiredRequestIsNotAnsweredAndRejectClosesTheScreen() throws Exception {
        Notification notification = pushUnlockRequest("session-old", System.currentTimeMillis() - 300000L);
        ActivityController<TransparentActivity> reject = tap(notification.actions[0]);
        Wait.until(() -> reject.get().isFinishing());
        assertTrue(server.unlockResponses().isEmpty());
    }

    private Notification pushUnlockRequest(String session) throws Exception {
        return pushUnlockRequest(session, System.currentTimeMillis());
    }

    /** The desktop seals its vault key and session key with the device's registered public key, as Android's OAEP expects. */
    private Notification pushUnlockRequest(String session, long time) throws Exception {
        // The server keeps the device's public key as X.509-encoded bytes; with one device
        // registered, the first entry is that device.
        PublicKey devicePublic = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(server.devices().values().iterator().next().getPubKey().toByteArray()));
        // The vault key is sealed as raw bytes and the session key as its Base64 text, both under
        // the device key.
        Unlock.UnlockRequest request = Unlock.UnlockRequest.newBuilder().setBumpSessionid(session).setUTime(time)
                .setEncKey(ByteString.copyFrom(seal(devicePublic, vaultKey)))
                .setEncSessionkey(ByteString.copyFrom(seal(devicePublic,
                        Base64.encode(sessionKey, Base64.NO_WRAP)))).build();
        // The push payload is JSON holding the account guid, the request protobuf in Base64 and
        // the desktop details. The whole JSON is Base64-encoded again as the push's payload field.
        String payload = "{\"naguid\":\"" + guid + "\",\"request\":\""
                + Base64.encodeToString(request.toByteArray(), Base64.NO_WRAP)
                + "\",\"desktopInfo\":{\"browser\":\"Firefox\",\"location\":\"Prague\"}}";
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("entity", guid).addData("revision", "1").addData("channel", "36")
                .addData("payload", Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).build());
        // Fails at once if no notification is posted under id 50 by the time onMessageReceived has
        // returned.
        Notification notification = shadowOf(notificationManager()).getNotification(50);
        assertNotNull(notification);
        return notification;
    }

    private static byte[] seal(PublicKey key, byte[] data) throws Exception {
        // The explicit spec fixes SHA-256 for the OAEP digest and SHA-1 for MGF1, rather than
        // leaving both to the provider's defaults for this transform.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        return cipher.doFinal(data);
    }

    /** The desktop's side: AES-GCM with the session key's first half, its second half as nonce. */
    private byte[] openWithSessionKey(String encKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, 0, 32, "AES"),
                new GCMParameterSpec(128, java.util.Arrays.copyOfRange(sessionKey, 32, 64)));
        // The response carries the sealed key as Base64 text. GCM checks its 128-bit tag and
        // throws if the key, nonce or data do not match.
        return cipher.doFinal(Base64.decode(encKey, Base64.NO_WRAP));
    }

    private ActivityController<TransparentActivity> tap(Notification.Action action) {
        // The action's PendingIntent holds the intent the system would launch on a tap, so
        // building TransparentActivity with it has the same effect as the tap.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        return Robolectric.buildActivity(TransparentActivity.class, intent).setup();
    }

    private Unlock.UnlockResponse awaitResponse(int index, ActivityController<TransparentActivity> controller) throws Exception {
        // Waits for both the response at this index and the screen finishing, then decodes the
        // stored Base64 string and parses it as an UnlockResponse.
        Wait.until(() -> server.unlockResponses().size() > index && controller.get().isFinishing());
        return Unlock.UnlockResponse.parseFrom(java.util.Base64.getDecoder().decode(server.unlockResponses().get(index)));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
