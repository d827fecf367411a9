/*
 * Starts a push token request as soon as it is built, handing itself, with its casa, domain,
 * document folder and config, to the completion callback.
 */
package veldenia.ambi.gcm;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.messaging.FirebaseMessaging;

import app.cloud.ServerConfig;
import app.gcm.GcmRegistrationCallback;
import app.util.DocumentDirectoryProvider;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

/**
 * Push registration: asks the push service for this install's token; GcmRegistrationCallback keeps
 * it in the config.
 */
public class Gcm {
    public final Casa casa;
    public final Domain domain;
    public final DocumentDirectoryProvider documentDirectoryProvider;
    public final ServerConfig config;
    public String regId;

    public Gcm(Lifecycle lifecycle, Casa casa, Domain domain, DocumentDirectoryProvider documentDirectoryProvider) {
        this.casa = casa;
        this.domain = domain;
        this.documentDirectoryProvider = documentDirectoryProvider;
        this.config = casa.config;
        // The token arrives later and asynchronously, so the constructor returns first; the fields
        // above are set before this line because the callback gets this object.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new GcmRegistrationCallback(this));
    }
}
