package app.gcm;

import veldenia.ambi.gcm.Gcm;

import app.util.AppLog;

import i.b.a.c.p.d;
import i.b.a.c.p.i_2;

import java.util.Objects;

/**
 * Receives the result of a push-registration task and stores the token on the given Gcm.
 */
public final class GcmRegistrationCallback implements d {
    public final Gcm gcm;

    @Override
    public final void a(i_2 task) {
        Gcm gcm = this.gcm;
        Objects.requireNonNull(gcm);
        if (task.l()) {
            gcm.regId = (String) task.h();
            AppLog.info(new StringBuilder("regid(").append(gcm.regId).append(')').toString());
            // The raw id stays in regId; the config token carries an "fb:" prefix in front of it.
            gcm.config.pushToken = new StringBuilder("fb:").append(gcm.regId).toString();
            return;
        }
        // On failure the previous token is left unchanged.
        AppLog.error("gcmCheck: no token", task.g());
    }

    public GcmRegistrationCallback(Gcm gcm) {
        this.gcm = gcm;
    }
}
