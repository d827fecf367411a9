package app.ble.gateway.core;

/**
 * States reported to an UnpairListener. UnpairOp never reports None.
 */
public enum UnpairState {
    UnpairStateNone,
    UnpairStateStarting,
    UnpairStateSucceeded,
    UnpairStateFailed
}
