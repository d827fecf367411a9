/*
 * Settles the device tracker after an update attempt, then forwards the same result and payload to
 * the wrapped callback. On ResultOk, entries with status 2 are reset to 0, the tracker is flagged
 * dirty when any changed, and it is saved. On any other result, clearPending is called on the
 * tracker instead.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import app.model.DeviceTracker;

public final class DeviceTrackerUpdateCallback implements ResultCallback {
    public final CloudConnector network;
    public final ResultCallback callback;

    public DeviceTrackerUpdateCallback(CloudConnector network, ResultCallback callback) {
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultCode r, Object arg) {
        CloudConnector connector = network;
        ResultCallback cb = callback;
        ResultCode ok = ResultCode.ResultOk;
        Domain domain = connector.domain;
        if (r == ok) {
            DeviceTracker tracker = domain.deviceTracker;
            int size = tracker.entries.size();
            for (int i = 0; i < size; i++) {
                DeviceTracker.DeviceRecord entry = tracker.entries.valueAt(i);
                // entries left in state 2 go back to state 0 once the update succeeded
                if (entry != null && entry.status == 2) {
                    entry.status = 0;
                    tracker.dirty = true;
                }
            }
            // Save runs after every successful result, even when no entry changed.
            tracker.save();
        } else {
            domain.deviceTracker.clearPending();
        }
        if (cb != null) {
            cb.onResult(r, arg);
        }
    }
}
