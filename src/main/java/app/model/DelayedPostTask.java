/*
 * Runnable posted on EventPoster's shared handler. Because later scheduleFlush calls push the
 * deadline forward, it checks the deadline when it runs.
 */
package app.model;

public final class DelayedPostTask implements Runnable {
    @Override
    public final void run() {
        EventPoster handler = this.handler;
        long now = System.currentTimeMillis();
        long deadline = handler.deadline;
        if (now >= deadline) {
            // scheduled is cleared before flushing, so a scheduleFlush made during the flush posts
            // a new task.
            handler.scheduled = false;
            handler.flush();
        }
        else {
            // The deadline moved after posting: for example, 1000 ms left means it reposts for
            // exactly 1000 ms.
            EventPoster.handler.postDelayed(new DelayedPostTask(handler), deadline - now);
        }
    }

    public final EventPoster handler;

    public DelayedPostTask(final EventPoster handler) {
        super();
        this.handler = handler;
    }
}
