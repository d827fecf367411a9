/*
 * Checks the model's event dispatch. Listeners register with an optional list of source objects
 * and a bit mask indexed by event ordinal, and dispatchToUi delivers matching events to them on
 * the main thread. Recorder keeps what it sees and whether every call came on the main looper.
 * Other tests check that the pending queue drains after many events and that a scheduled delayed
 * post saves the network file.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    static class Recorder implements FixtureEventListener {
        final List<Object> seen = new ArrayList<>();
        /**
         * Stays true only while every recorded call has run on the main looper.
         */
        boolean onMainThread = true;

        void record(Object o) {
            seen.add(o);
            // Records the main-thread check with each event, so a single call off the main looper
            // turns the flag false.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onUnitAdded(Unit unit) {
            record(unit);
        }

        @Override
        public void onElementAdded(Control control) {
            record(control);
        }

        @Override
        public void onNetworkUpdated(Network network) {
            record(network);
        }
    }

    @Test
    public void modelEventsReachTheirListenerOnTheUiThread() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        Recorder units = new Recorder();
        Recorder other = new Recorder();
        // Only the unitWasAdded bit is set, with no source filter.
        domain.dispatcher.addListener(units, null, 1L << ModelEvent.unitWasAdded.ordinal());
        // Limited to this network, with mask -1, so all bits are set and every event from it
        // passes.
        domain.dispatcher.addListener(other, new Object[]{network}, -1L);
        Unit unit = ModelFixture.unit(network, 5, ModelFixture.lamp(domain));
        Control control = new Control(network);
        network.dispatchToUi(ModelEvent.controlWasAdded, control);
        network.dispatchToUi(ModelEvent.networkWasSynced, network);
        // This event comes from another network, so other does not receive it.
        network.dispatchToUi(ModelEvent.networkWasSynced, ModelFixture.network(domain, "n2"));

        assertEquals(1, units.seen.size());
        assertSame(unit, units.seen.get(0));
        assertTrue(units.onMainThread);
        // other sees the unit add, the control add and the n1 sync, in that order.
        assertEquals(3, other.seen.size());
        assertSame(control, other.seen.get(1));
        assertSame(network, other.seen.get(2));
    }

    @Test
    public void filterMasksEventsAboveThirtyOneByTheirOwnBit() {
        // initWasRefreshed's ordinal is above 31, so its bit needs the long shift; photoWasAdded
        // is not in the mask and is rejected.
        EventFilter filter = new EventFilter(new Recorder(), null, 1L << ModelEvent.initWasRefreshed.ordinal());
        assertTrue(filter.accepts(null, ModelEvent.initWasRefreshed));
        assertFalse(filter.accepts(null, ModelEvent.photoWasAdded));
    }

    @Test
    public void dispatchGoesOnAfterManyEvents() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        Recorder recorder = new Recorder();
        domain.dispatcher.addListener(recorder, null, 1L << ModelEvent.unitWasAdded.ordinal());
        // 100 dispatches in a row, all of them delivered, after which the pending queue is empty.
        for (int i = 0; i < 100; i++) {
            network.dispatchToUi(ModelEvent.unitWasAdded, new Unit(network, i));
        }
        assertEquals(100, recorder.seen.size());
        assertTrue(domain.dispatcher.pending.isEmpty());
    }

    @Test
    public void aScheduledFlushSavesTheNetwork() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        // Waits up to 5 s, 50 tries of 100 ms, for the poster's handler to exist before the
        // network is marked modified.
        for (int i = 0; i < 50 && EventPoster.handler == null; i++) {
            Thread.sleep(100);
        }
        network.markModified();
        assertTrue(network.scheduled);
        // With deadline 0 the flush is already due when the task runs.
        network.deadline = 0;
        new DelayedPostTask(network).run();
        assertFalse(network.scheduled);
        assertTrue(network.getFile().isFile());
    }
}
