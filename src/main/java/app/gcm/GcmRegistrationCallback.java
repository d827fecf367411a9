package app.gcm;

import veldenia.ambi.gcm.Gcm;

import app.util.CasaLog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

/**
 * Receives the result of a push-registration task and stores the token on the given Gcm; the
 * cloud is told of it.
 */
public final class GcmRegistrationCallback implements OnCompleteListener<String> {
    public final Gcm gcm;

    @Override
    public final void onComplete(Task<String> task) {
        Gcm gcm = this.gcm;
        Objects.requireNonNull(gcm);
        if (task.isSuccessful()) {
            gcm.regId = task.getResult();
            CasaLog.info(new StringBuilder("regid(").append(gcm.regId).append(')').toString());
            // The raw id stays in regId; the config token carries an "fb:" prefix in front of it.
            gcm.config.pushToken = new StringBuilder("fb:").append(gcm.regId).toString();
            gcm.domain.cloud.updateDevices(null);
            return;
        }
        // On failure the previous token is left unchanged.
        CasaLog.error("gcmCheck: no token", task.getException());
    }

    public GcmRegistrationCallback(Gcm gcm) {
        this.gcm = gcm;
    }
}
