package app.ble.gateway.core.auth;

/**
 * Callbacks of requests sent over the secure gateway link.
 */
public interface AuthCallback {
    /** Whoever waits for the answer of a request sent through an AuthChannel. */
    interface Listener {
    }
}
