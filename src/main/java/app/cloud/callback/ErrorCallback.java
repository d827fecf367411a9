/*
 * Receives a failed HTTP status, or -1 after an exception, along with text that may be null.
 */
package app.cloud.callback;

public interface ErrorCallback {

    void onError(int status, String error);
}
