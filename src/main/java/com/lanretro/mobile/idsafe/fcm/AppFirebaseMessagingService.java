/*
 * Forwards the Firebase Cloud Messaging callbacks to the single FCMServiceManager instance. Each
 * received message and each new registration token is passed on unchanged, and the service itself
 * keeps no state.
 */
package com.lanretro.mobile.idsafe.fcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pritario.firebase.fcm.FCMServiceManager;

/**
 * The app's Firebase messaging service: push messages and new tokens go to FCMServiceManager,
 * which passes them to its listeners (SpocManager's, by channel).
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        FCMServiceManager.INSTANCE.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        FCMServiceManager.INSTANCE.onTokenReceived(token);
    }
}
