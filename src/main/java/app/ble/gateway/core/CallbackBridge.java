/*
 * Holds a CommandRequest in a public final field so auth callback code can reach the request it
 * belongs to.
 */
package app.ble.gateway.core;

import app.ble.gateway.core.auth.AuthCallback;
import app.network.command.CommandRequest;

/**
 * AuthCallback.Listener which stores a CommandRequest.
 */
public final class CallbackBridge implements AuthCallback.Listener {
    public final CommandRequest handle;

    public CallbackBridge(CommandRequest handle) {
        this.handle = handle;
    }
}
