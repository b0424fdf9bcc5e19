/*
 * Checks the stale-registration path end to end. The test first stores a channel 2 registration
 * for entity 4242 on the local push service, bound to this device's token. It then starts the app
 * with no vault open and hands it a channel 2 push for that entity through the manifest's
 * messaging service. Finally it waits until the service's token list for entity 4242 on channel 2
 * is empty. The token has to be on the server before the push, because the app answers the push by
 * asking the service to drop it.
 */
package com.lanretro.mobile.idsafe.fcm;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.evtevo.autofill.testing.Wait;
import com.google.firebase.messaging.RemoteMessage;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.mobile.idsafe.wrapper.PushRegistrationTest;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.spoc.messages.Spoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A data store's push (channel 2) handed to the manifest's messaging service as Firebase does, in the started app with
 * no vault open: the app's vault listener (SpocManager's, as SafeBrowserApp starts it) takes it for a stale
 * registration and has the push service disable it for this device.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppFirebaseMessagingServiceTest {

    @Test
    public void dataStorePushForAUserWithNoOpenVaultDisablesThatRegistration() throws Exception {
        // The same token string goes into the stored registration below, so the registration the
        // app disables is the one for this device.
        PushRegistrationTest.registeredWithFcm("device-token-1");
        LocalServers servers = JsSide.device();
        // the push service still holds this device's token for a former user of the app (entity 4242)
        HttpURLConnection token = (HttpURLConnection) new URL(servers.getBaseUrl() + "/spoc/token").openConnection();
        token.setDoOutput(true);
        try (OutputStream out = token.getOutputStream()) {
            Spoc.SpocRegistrationArray.newBuilder().addRegistration(Spoc.SpocRegistration.newBuilder().setEntity("4242")
                    .setChannel(2).addNotificationService(Spoc.NotificationService.newBuilder().setRegistrationID("device-token-1")))
                    .build().writeTo(out);
        }
        // A failed store would leave the token list empty from the start, and the final check
        // would pass without the app doing anything.
        assertEquals(200, token.getResponseCode());
        // With lazy application loading, this call is what starts the app, and it comes only after
        // the registration is in place.
        RuntimeEnvironment.getApplication();

        Robolectric.setupService(AppFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("entity", "4242").addData("revision", "7").addData("channel", "2")
                .addData("payload", Base64.encodeToString(DataStoreV2.DataStoreSpocPayloadV2.newBuilder()
                        .setOrigin("other-device").build().toByteArray(), Base64.NO_WRAP)).build());

        Wait.until(() -> servers.pushTokens("4242", 2).isEmpty());
        assertEquals(List.of(), servers.pushTokens("4242", 2));
    }
}
