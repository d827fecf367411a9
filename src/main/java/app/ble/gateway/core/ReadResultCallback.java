/*
 * Adapts a DataHandler call to a DaliRequest.DoneListener. When data arrives it notifies the
 * listener with the stored request and ignores the unit, command and bytes it receives.
 */
package app.ble.gateway.core;

import app.model.Unit;

import app.network.command.CommandType;

public final class ReadResultCallback
        implements DataHandler {
    public final DaliRequest request;
    public final DaliRequest.DoneListener callback;

    public ReadResultCallback(DaliRequest request, DaliRequest.DoneListener cb) {
        this.request = request;
        this.callback = cb;
    }

    @Override
    public final void handle(Unit u, CommandType command, byte[] data) {
        // With a null listener the call does nothing.
        if (this.callback != null) {
            this.callback.onDone(this.request);
        }
    }
}
