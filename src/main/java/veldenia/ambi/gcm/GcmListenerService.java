package veldenia.ambi.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dagger.android.AndroidInjection;

import app.model.Network;
import app.util.CasaLog;
import app.util.DocumentDirectoryProvider;
import veldenia.ambi.ui.Casa;

/**
 * The push service: injected from the app's graph; a new token goes into the running app's config
 * and to the cloud. A message tells of a network changed in the cloud, which is then fetched.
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
            casa.cloudConnector.updateDevices(null);
        }
    }

    /**
     * Like the gateway wire's networkUpdated: only a newer revision is fetched, and never while an
     * update runs.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Casa casa = Casa.instance;
        CasaLog.info("push " + message.getData());
        Network network = casa != null ? casa.domain.findNetwork(message.getData().get("network")) : null;
        String revision = message.getData().get("revision");
        if (network != null && revision != null && network.revision < Integer.parseInt(revision) && !network.isUpdating()) {
            network.update(null);
        }
    }
}
