// Stand-in for Firebase Cloud Messaging's receiver service (firebase-messaging is not served): the
// base class the app's push service extends; messages are handed to onMessageReceived by whoever
// stands in for the push service's delivery (here the tests, with what the cloud stand-in sent).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
