/*
 * Delivers model events to UI listeners and runs delayed flushes on one shared background looper
 * thread. dispatchToUi copies the dispatcher's filters, goes on only if some filter with a
 * listener accepts the event, then queues an EventDispatchTask and runs it on the UI thread.
 * scheduleFlush debounces: each call pushes the deadline 3000 ms ahead, and DelayedPostTask calls
 * flush once that deadline has passed. The first poster built starts the looper thread. Flush
 * requests made before its handler exists wait in a static list and run as soon as the thread
 * starts.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;

import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.pages.DimmerView;

import java.util.ArrayList;

public class EventPoster extends UnitGroup {
    public void dispatchToUi(ModelEvent event, Object arg1) {
        EventDispatcher dispatcher = this.dispatcher;
        // Nothing is dispatched without a dispatcher or while the activity is closing.
        if (dispatcher != null && !dispatcher.activity.isClosing()) {
            DimmerView dimmer = dispatcher.activity.ui.dimmerView;
            // A dimmer view that has a null target suppresses every event. Without a dimmer view,
            // events flow normally.
            if (dimmer == null || dimmer.target != null) {
                ArrayList<EventFilter> workerList;
                synchronized (dispatcher.filters) {
                    // The copy is taken under the filters lock, so the scan and the task work on a
                    // fixed snapshot while listeners are added or removed.
                    workerList = new ArrayList<>(dispatcher.filters);
                }
                boolean fire = false;
                for (EventFilter filter : workerList) {
                    if (filter.listener != null) {
                        if (filter.accepts(arg1, event)) {
                            fire = true;
                            break;
                        }
                    }
                }
                // If no live filter accepts the event, no task is created or posted.
                if (!fire)
                    return;

                EventDispatchTask task = new EventDispatchTask(dispatcher, workerList, arg1, event);
                // The task is added to pending before the cap check. Beyond 64 pending tasks it is
                // dropped, neither queued nor posted, so the UI thread is not flooded; each task
                // leaves pending once delivered.
                synchronized(dispatcher.pending) {
                    dispatcher.pending.add(task);
                    if (dispatcher.pending.size() > 64) {
                        dispatcher.pending.remove(task);
                        return;
                    }
                    dispatcher.queue.add(task);
                }
                dispatcher.activity.runOnUiThread(task);
            }
        }
    }

    public EventPoster(EventDispatcher eventDispatcher) {
        this();
        this.dispatcher = eventDispatcher;
    }

    public void scheduleFlush() {
        // The class lock guards the static handler and waiting list, and each poster's flags,
        // which the looper thread also changes.
        synchronized (EventPoster.class) {
            // Before the looper thread has made its handler, the poster is queued at most once,
            // guarded by pending. Its flush then runs as soon as the thread starts, without the
            // 3000 ms delay.
            if (handler == null) {
                if (!pending) {
                    pending = true;
                    waiting.add(this);
                }
            }
            else {
                // Each call resets the deadline, but only the first call posts a task. For
                // example, calls at 0 ms and 2000 ms give one flush at about 5000 ms.
                deadline = System.currentTimeMillis() + 3000;
                if (!scheduled) {
                    scheduled = true;
                    handler.postDelayed(new DelayedPostTask(this), 3000);
                }
            }
        }
    }

    /**
     * Runs on the model thread once scheduleFlush's deadline has passed; subclasses save here.
     */
    public void flush() {
    }

    public void addListener(FixtureEventListener fixtureEventListener) {
        EventDispatcher dispatcher = this.dispatcher;
        if (dispatcher != null)
            dispatcher.addListener(fixtureEventListener, null, -1);
    }

    public void removeListener(FixtureEventListener listener) {
        EventDispatcher dispatcher = this.dispatcher;
        if (dispatcher != null) {
            synchronized (dispatcher.filters) {
                int index = dispatcher.filters.size();
                while (--index >= 0) {
                    // The search runs from the end and compares by identity, so only the most
                    // recently added filter for this listener is removed.
                    if (dispatcher.filters.get(index).listener == listener) {
                        dispatcher.filters.remove(index);
                        break;
                    }
                }
            }
        }
    }

    private EventPoster() {
        // Start the shared looper thread.
        if (thread == null) {
            thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    ArrayList<EventPoster> requests;
                    synchronized (EventPoster.class) {
                        // The Handler binds to this thread's looper because Looper.prepare ran on
                        // this thread just above.
                        handler = new Handler();
                        requests = new ArrayList<>(waiting);
                        waiting.clear();
                        for (EventPoster poster : requests) {
                            poster.pending = false;
                        }
                    }
                    // Runs the flushes requested before the handler existed.
                    for (EventPoster poster : requests) {
                        // These flushes run outside the class lock, so scheduleFlush calls from
                        // other threads are not blocked while they run.
                        poster.flush();
                    }
                    Looper.loop();
                }
            };
            thread.start();
        }
    }

    public EventDispatcher dispatcher;
    /**
     * True while a DelayedPostTask for this poster is outstanding on the handler.
     */
    public boolean scheduled;
    /**
     * Wall-clock time in ms after which the outstanding task flushes.
     */
    public long deadline;
    /**
     * True while this poster sits in the waiting list for the looper thread to start.
     */
    public boolean pending;

    /**
     * Shared by all posters and null until the looper thread has started.
     */
    public static Handler handler;
    private static final ArrayList<EventPoster> waiting = new ArrayList<>();
    public static Thread thread;
}
