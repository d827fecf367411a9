package app.ble.gateway.core;

/** A callback that only calls its delegate if request was completed. */
public final class GuardedCallback implements DaliRequest.DoneListener {
    public final DaliRequest.DoneListener delegate;

    public GuardedCallback(DaliRequest.DoneListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onDone(DaliRequest request) {
        DaliRequest.DoneListener cb = this.delegate;
        // Requests not yet finished are dropped here; the delegate is never told about them.
        if (request.finished) {
            cb.onDone(request);
        }
    }
}
