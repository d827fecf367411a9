/*
 * Receives a yes/no connectivity answer through onConfirm.
 */
package app.cloud.callback;

public interface BooleanCallback {
    void onConfirm(boolean connected);
}
