/*
 * Defers a completion notice: the session and listener are fixed at construction, and run() passes
 * that session to the listener's onDone, for example when posted to a handler.
 */
package app.ble.gateway.core;

/** Runnable that passes the request to its listener. */
public final class CallbackRunnable implements Runnable {
    public final DaliRequest session;
    public final DaliRequest.DoneListener listener;

    public CallbackRunnable(DaliRequest session, DaliRequest.DoneListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final DaliRequest session = this.session;
        final DaliRequest.DoneListener listener = this.listener;
        listener.onDone(session);
    }
}
