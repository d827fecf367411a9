/*
 * Completion listener that forwards a request's finished flag to a ResultCallback, passing the
 * OtiDevice as the result object.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

final public class ResultDispatchCallback implements DaliRequest.DoneListener {
    public final OtiDevice controller;
    public final ResultCallback listener;

    @Override
    public void onDone(DaliRequest req) {
        OtiDevice controller = this.controller;
        ResultCallback listener = this.listener;
        if (listener != null) {
            // The finished flag stands for success and the device itself is the data; a null
            // listener makes this a no-op.
            listener.onResult(req.finished, controller);
        }
    }

    public ResultDispatchCallback(OtiDevice controller, ResultCallback listener) {
        super();
        this.controller = controller;
        this.listener = listener;
    }
}
