package veldenia.ambi.model;

import androidx.lifecycle.Lifecycle;

import app.model.EventFilter;
import app.model.FixtureEventListener;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered listeners and the model events on their way to the UI thread: queue and
 * active share the queue's lock, pending counts the events not yet delivered.
 */
public class EventDispatcher {
    public final Lifecycle lifecycle;
    public final Casa activity;
    public final List<EventFilter> filters = new ArrayList<>();
    public final List<Runnable> queue = new ArrayList<>();
    public final List<Runnable> active = new ArrayList<>();
    public final List<Runnable> pending = new ArrayList<>();

    public EventDispatcher(Lifecycle lifecycle, Casa activity) {
        this.lifecycle = lifecycle;
        this.activity = activity;
    }

    /**
     * The listener gets the events whose bit is set in mask (bit n for the ModelEvent of ordinal
     * n), for the given targets or, with null or none, for any object.
     */
    public void addListener(FixtureEventListener listener, Object[] targets, long mask) {
        synchronized (filters) {
            filters.add(new EventFilter(listener, targets, mask));
        }
    }
}
