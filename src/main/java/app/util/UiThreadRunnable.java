/*
 * Wraps a task so that calling run() posts it through the activity's runOnUiThread.
 */
package app.util;

import android.app.Activity;

public final class UiThreadRunnable implements Runnable {
    public final Runnable task;
    public final Activity activity;
    public boolean posted;

    public UiThreadRunnable(Runnable task, Activity activity)
    {
        this.task = task;
        this.activity = activity;
    }

    /**
     * The first call only flags and posts this wrapper; the posted call runs the task.
     */
    public void run()
    {
        if (posted)
            task.run();
        else
        {
            posted = true;
            activity.runOnUiThread(this);
        }
    }
}
