/*
 * Starts every task in the list in list order, first setting each delay to zero so no task waits.
 */
package app.ble.auth;

import java.util.List;

public final class TaskRunner implements Runnable {
    public final List tasks;

    public TaskRunner(List list) {
        this.tasks = list;
    }

    @Override
    public final void run() {
        for (Task task : (List<Task>) this.tasks) {
            task.setDelay(0L);
            task.start();
        }
    }
}
