/*
 * Flushes a Gateway's queued unit updates in two runs. The first run only hands the task to the
 * UI-thread runner; the second clears the scheduled flag and applies the drained batch.
 */
package app.core;

import app.log.format.LogMessages;

public class FlushRecordsTask implements Runnable {
    public final Gateway owner;
    public int runCount;

    public FlushRecordsTask(Gateway owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogMessages.logBuilderInt(LogMessages.newBuilder("runflushRecords "), runCount);
        if (runCount == 0) {
            runCount = 1;
            owner.gateway.domain.casa.runOnUiThread(this);
        } else {
            owner.scheduled = false;
            owner.applyUpdates(owner.drainPendingUpdates());
        }
    }
}
