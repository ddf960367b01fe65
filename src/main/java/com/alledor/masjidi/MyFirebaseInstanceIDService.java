/*
 * Reacts to a new Firebase messaging token by asking RegisterSubscriberHelper to register the
 * subscriber; incoming messages are left to the base class.
 */
package com.alledor.masjidi;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alledor.masjidi.rest.RegisterSubscriberHelper;

/**
 * This is the class where the refresh happens
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d("SAMMyFirebaseIIDService", "Refreshed token: " + token);
        // The token is only logged; the helper gets just this service as its context.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        Log.d("SAMMyFirebaseIIDService", "Will Call RegisterSubscriber FROM sendRegistrationToServer Method");
        RegisterSubscriberHelper.sendRegisterSubscriberRequestServer(this);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
