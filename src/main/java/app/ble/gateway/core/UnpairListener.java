/*
 * Receives UnpairState changes as UnpairOp runs.
 */
package app.ble.gateway.core;

public interface UnpairListener {
    void onUnpairState(UnpairState state);
}
