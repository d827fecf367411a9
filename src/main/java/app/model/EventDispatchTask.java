/*
 * Delivers one model event to a set of listener filters and then moves the dispatcher's queue
 * forward. run walks the listeners, asks each filter whether it accepts the payload and event
 * type, and calls the matching callback with the payload cast to the type that callback expects.
 * Afterwards it removes itself from the dispatcher's queue, active and pending collections. It
 * then posts the head of the queue through the handler, unless that task is already active, so
 * queued events are handed on one task at a time.
 */
package app.model;

import veldenia.ambi.model.Domain;
import veldenia.ambi.model.EventDispatcher;

import java.util.Iterator;

import app.core.Device;

public class EventDispatchTask implements Runnable
{
    /**
     * Its queue, active and pending collections are shared with other tasks, and run updates all
     * three when it finishes.
     */
    public final EventDispatcher dispatcher;
    /**
     * A raw iterable; run casts each element to EventFilter.
     */
    public final Iterable listeners;
    /**
     * Cast in run according to eventType, so it must be of the type the matching callback expects.
     */
    public final Object payload;
    public final ModelEvent eventType;

    public EventDispatchTask(EventDispatcher dispatcher, Iterable listeners, Object payload, ModelEvent eventType) {
        this.dispatcher = dispatcher;
        this.listeners = listeners;
        this.payload = payload;
        this.eventType = eventType;
    }

    @Override public void run() {
        ModelEvent type;
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            EventFilter filter = (EventFilter) iterator.next();
            FixtureEventListener listener = filter.listener;
            // Filters with a null listener are skipped without calling accepts.
            if (listener != null && filter.accepts(this.payload, this.eventType)) {
                type = this.eventType;
                Object payload = this.payload;
                // Dispatch uses the ordinal of eventType, so each case number is tied to
                // ModelEvent's declaration order; an ordinal not listed here delivers nothing.
                switch (type.ordinal()) {
                    case 21:
                        listener.onSceneAdded((Cell) payload);
                        break;
                    case 20:
                        listener.onSceneChanged((Cell) payload);
                        break;
                    case 22:
                        listener.onSceneRemoved((Cell) payload);
                        break;
                    case 24:
                        listener.onNetworkConnected((Network) payload);
                        break;
                    case 23:
                        listener.onNetworkError((Network) payload);
                        break;
                    case 35:
                        listener.onNetworkOpened((Network) payload);
                        break;
                    case 11:
                        listener.onParameterChanged((Parameter2) payload);
                        break;
                    case 12:
                        listener.onElementAdded((Control) payload);
                        break;
                    case 13:
                        listener.onElementChanged((Control) payload);
                        break;
                    case 14:
                        listener.onElementRemoved((Control) payload);
                        break;
                    case 18:
                        listener.onRegularSceneChanged((RegularScene) payload);
                        break;
                    case 33:
                        listener.onDomainAdded((Domain) payload);
                        break;
                    case 34:
                        listener.onDomainRemoved((Domain) payload);
                        break;
                    case 2:
                        listener.onDeviceAdded((PhotoGallery) payload);
                        break;
                    case 3:
                        listener.onDeviceChanged((PhotoGallery) payload);
                        break;
                    case 4:
                        listener.onDeviceRemoved((PhotoGallery) payload);
                        break;
                    case 32:
                        listener.onControllerChanged((SensorState) payload);
                        break;
                    case 16:
                        listener.onGroupChanged((Scene2) payload);
                        break;
                    case 19:
                        listener.onGroupRemoved((Scene2) payload);
                        break;
                    case 15:
                        listener.onGroupAdded((Scene2) payload);
                        break;
                    case 17:
                        listener.onGroupUpdated((Scene2) payload);
                        break;
                    case 26:
                        listener.onNetworkClosed((Network) payload);
                        break;
                    case 28:
                        listener.onNetworkStateChanged((Network) payload);
                        break;
                    case 27:
                        listener.onNetworkUpdated((Network) payload);
                        break;
                    case 0:
                        listener.onNetworkLost((Network) payload);
                        break;
                    case 1:
                        listener.onNetworkDisconnected((Network) payload);
                        break;
                    case 25:
                        listener.onNetworkReady((Network) payload);
                        break;
                    case 29:
                        listener.onMessageFailed((Device) payload);
                        break;
                    case 31:
                        listener.onMessageSent((Device) payload);
                        break;
                    case 30:
                        listener.onMessageReceived((Device) payload);
                        break;
                    case 7:
                        listener.onUnitRemoved((Unit) payload);
                        break;
                    case 10:
                        listener.onUnitSettingsChanged((Unit) payload);
                        break;
                    case 6:
                        listener.onUnitUpdated((Unit) payload);
                        break;
                    case 9:
                        listener.onUnitReset((Unit) payload);
                        break;
                    case 8:
                        listener.onUnitChanged((Unit) payload);
                        break;
                    case 5:
                        listener.onUnitAdded((Unit) payload);
                        break;
                    default:
                        break;
                }
            }
        }
        // Holding the queue's monitor keeps removing this task and choosing the next from
        // interleaving with other finishing tasks; pending has its own lock, which is taken
        // inside.
        synchronized (this.dispatcher.queue) {
            this.dispatcher.queue.remove(this);
            this.dispatcher.active.remove(this);
            synchronized (this.dispatcher.pending) {
                this.dispatcher.pending.remove(this);
            }
            // Only the head of the queue is considered, and if it is already active nothing is
            // posted here.
            if (!this.dispatcher.queue.isEmpty()) {
                Runnable next = this.dispatcher.queue.get(0);
                if (!this.dispatcher.active.contains(next)) {
                    // The chosen task leaves the queue before it is posted, so the next task to
                    // finish cannot pick it again.
                    this.dispatcher.queue.remove(next);
                    // The next task runs later through the handler, about 10 ms after posting,
                    // rather than inside this call.
                    EventPoster.handler.postDelayed(new UiTaskRunner(this, next), 10);
                }
            }
        }
    }

}
