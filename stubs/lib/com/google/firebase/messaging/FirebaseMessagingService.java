// Stand-in for Firebase Cloud Messaging's receiver service (firebase-messaging is not served): the
// base class the app's push service extends; nothing delivers messages here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
