/*
 * Timer task that posts the stored UpdatePage to the activity's UI thread each time it fires; a
 * null page throws.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import java.util.Objects;
import java.util.TimerTask;

public class RunOnUiTask extends TimerTask {
    public final UpdatePage task;

    public RunOnUiTask(UpdatePage runnable) {
        task = runnable;
    }

    @Override
    public void run() {
        Objects.requireNonNull(task);
        Casa.instance.runOnUiThread(task);
    }
}
