/*
 * A timer task that, when the timer fires on its own thread, hands the stored page to the UI
 * thread to run.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import java.util.TimerTask;

public class DelayedUiTask extends TimerTask
{
    public DelayedUiTask(ExtendedUpgradePage task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        Casa.instance.runOnUiThread(this.task);
    }

    public final ExtendedUpgradePage task;
}
