package veldenia.ambi.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.android.AndroidInjection;

import app.util.DocumentDirectoryProvider;
import veldenia.ambi.ui.Casa;

/**
 * The push service: injected from the app's graph; a new token goes into the running app's config.
 */
public class GcmListenerService extends FirebaseMessagingService {
    public DocumentDirectoryProvider documentDirectoryProvider;

    @Override
    public void onCreate() {
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        Casa casa = Casa.instance;
        if (casa != null) {
            casa.config.pushToken = "fb:" + token;
        }
    }
}
