/*
 * Timer task that posts the UI object to the host activity's UI thread when it has a target and no
 * post is pending.
 */
package app.ui.handlers;

import veldenia.ambi.pages.UI;

import java.util.TimerTask;

public class UiRefreshTask extends TimerTask {
    public final UI task;

    public UiRefreshTask(UI task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        if(this.task.target != null && !this.task.pending) {
            // Setting pending before posting stops later ticks from queuing duplicates until the
            // flag is cleared again.
            this.task.pending = true;
            this.task.getHostActivity().runOnUiThread(this.task);
        }
    }
}
