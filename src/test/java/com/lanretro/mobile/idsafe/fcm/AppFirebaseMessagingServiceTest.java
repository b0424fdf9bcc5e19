package com.lanretro.mobile.idsafe.fcm;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.RemoteMessage;
import com.pritario.firebase.fcm.FCMServiceManager;
import com.pritario.firebase.spoc.SpocManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Push messages as the device hands them to the app's messaging service reach the channel's SPOC listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppFirebaseMessagingServiceTest {
    private final List<String> received = new ArrayList<>();
    private final SpocManager.SPOCListener syncListener = new SpocManager.SPOCListener() {
        @Override
        public void onMessageReceived(String entityID, String revision, int channel, String payload) {
            received.add(entityID + "/" + revision + "/" + channel + "/" + payload);
        }

        @Override
        public void onFCMTokenRefreshed(String token) {
            received.add("token " + token);
        }
    };

    @After
    public void tearDown() {
        SpocManager.INSTANCE.removeSPOCListener(2, syncListener);
        FCMServiceManager.INSTANCE.removeFirebaseMessagingServiceListener(SpocManager.INSTANCE.getFirebaseMessagingServiceListener());
    }

    @Test
    public void dataStoreChangeReachesTheSyncListenerAndOtherChannelsDoNot() {
        SpocManager.INSTANCE.init("http://127.0.0.1:1/spoc", "test-", java.util.Collections.singletonList(2));
        SpocManager.INSTANCE.addSPOCListener(2, syncListener);
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("entity", "user-1").addData("revision", "7").addData("channel", "2")
                .addData("payload", "cGF5bG9hZA==").build());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("entity", "user-1").addData("revision", "8").addData("channel", "36").build());
        service.onNewToken("token-2");

        assertEquals(2, received.size());
        assertEquals("user-1/7/2/cGF5bG9hZA==", received.get(0));
        assertEquals("token token-2", received.get(1));
    }
}
