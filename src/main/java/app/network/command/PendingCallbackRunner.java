/*
 * Posted by onConnected to the connector's handler to answer each cleared request with null data.
 */
package app.network.command;

import app.ble.gateway.core.DataHandler;

import java.util.List;

public final class PendingCallbackRunner implements Runnable {
    public final List pending;

    public PendingCallbackRunner(List pending) {
        this.pending = pending;
    }

    @Override
    public final void run() {
        // Each callback is cleared after it runs so it cannot fire again.
        for (CommandRequest request : (List<CommandRequest>) this.pending) {
            DataHandler callback = request.callback;
            if (callback != null) {
                callback.handle(request.unit, request.type, null);
                request.callback = null;
            }
        }
    }
}
