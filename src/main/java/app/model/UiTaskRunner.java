/*
 * Runnable that registers a task in the dispatcher's active list and then posts it to the
 * activity's UI thread.
 */
package app.model;

public final class UiTaskRunner implements Runnable {
    public final EventDispatchTask	host;
    public final Runnable		task;

    public UiTaskRunner(EventDispatchTask host, Runnable task) {
        this.host = host;
        this.task = task;
    }

    @Override
    public final void run() {
        EventDispatchTask host = this.host;
        Runnable task = this.task;

        synchronized (host.dispatcher.queue) {
            // Registered before posting, so the task is listed before it can run.
            host.dispatcher.active.add(task);
        }

        host.dispatcher.activity.runOnUiThread(task);
    }
}
