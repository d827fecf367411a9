package app.cloud.callback;

import app.util.CasaLog;

/**
 * Availability callback that only logs the boolean it receives. It keeps no state, so the shared
 * INSTANCE serves callers that need no result.
 */
public final class InternetAccessLogger implements BooleanCallback {
    public static final InternetAccessLogger INSTANCE = new InternetAccessLogger();

    public InternetAccessLogger() {
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        CasaLog.info("internet access " + networkAvailable);
    }
}
