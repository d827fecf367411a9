/*
 * Wraps a request's completion so the bus moves on: it runs the wrapped listener, then either
 * disposes a request that is no longer the bus's active one, or clears ioActive, disposes the
 * active request and starts its chained successor, leaving the bus idle when there is none.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

public final class IoDoneHandler implements DaliRequest.DoneListener {

    public final DaliBus bus;
    public final DaliRequest.DoneListener next;

    public IoDoneHandler(DaliBus parent, DaliRequest.DoneListener then) {
        bus = parent;
        next = then;
    }

    @Override
    public void onDone(DaliRequest completed) {
        boolean active = completed == bus.activeRequest;
        DaliRequest.DoneListener then = next;

        /* active request ended? */
        if (active) {
            CasaLog.info("<< done handler >> of " + completed);
            bus.ioActive = false;
        } else
            CasaLog.info("CANCEL << done handler >> of " + completed);

        // The wrapped listener runs before any dispose, so it can still read the completed
        // request's data.
        if (then != null)
            then.onDone(completed);

        if (active == false) {
            completed.dispose();
            return;
        }

        DaliRequest newActiveRequest = completed.chained;
        // Here activeRequest is still the completed request, so this disposes it.
        if (bus.activeRequest != null)
            bus.activeRequest.dispose();

        bus.activeRequest = newActiveRequest;

        if (newActiveRequest != null) {
            CasaLog.infoWithTime("Start next IO - " + bus);
            newActiveRequest.start();
        } else
            CasaLog.infoWithTime("IDLE - " + bus);
    }

}
