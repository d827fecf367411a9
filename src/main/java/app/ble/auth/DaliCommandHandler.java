/*
 * Handles the reply to an ExecuteDALI invocation and retries failed ones. A null unit means the
 * invocation failed: while attempts remain, executeDali is issued again for the same device, unit
 * and callback with one fewer attempt, and this response goes no further. Otherwise the reply
 * bytes are passed to the DataHandler of the CommandRequest carried by the callback.
 */
package app.ble.auth;

import app.ble.gateway.core.CallbackBridge;
import app.ble.gateway.core.DataHandler;
import app.ble.gateway.core.auth.AuthCallback;
import app.model.Unit;
import app.network.command.CommandRequest;
import app.util.ByteReader;
import app.util.CasaLog;

import java.util.Objects;

public final class DaliCommandHandler implements ResponseHandler {
    public final int unitId;
    public final int attemptsLeft;
    public final Unit unit;
    public final AuthCallback.Listener callback;
    public final GatewayRequestHandler handler;

    public DaliCommandHandler(GatewayRequestHandler gatewayRequestHandler, int unitId, int attemptsLeft, Unit unit, AuthCallback.Listener callback) {
        this.handler = gatewayRequestHandler;
        this.unitId = unitId;
        this.attemptsLeft = attemptsLeft;
        this.unit = unit;
        this.callback = callback;
    }

    @Override
    public final boolean onResponse(Unit unit, Task task, ByteReader reader) {
        GatewayRequestHandler gatewayRequestHandler = handler;
        int unitId = this.unitId;
        int attemptsLeft = this.attemptsLeft;
        Unit targetUnit = this.unit;
        AuthCallback.Listener callback = this.callback;
        Objects.requireNonNull(gatewayRequestHandler);
        if (unit == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invocation ExecuteDALI failed Unit ");
            sb.append(unitId);
            sb.append(" ATTEMPTS left: ");
            sb.append(attemptsLeft);
            CasaLog.infoWithTime(sb.toString());
            // retry while attempts remain
            if (attemptsLeft > 0) {
                // With attemptsLeft 2, a failure retries with 1, then with 0. A failure at 0 does
                // not retry and falls through, so the data handler receives a null unit.
                gatewayRequestHandler.executeDali((task.getDevice()), targetUnit, callback, attemptsLeft - 1);
                return true;
            }
        }
        // The bytes stay null when there is no reader, and the handler receives null.
        byte[] bytes = null;
        if (callback != null) {
            if (reader != null) {
                bytes = reader.getBuffer();
            }
            // The listener must be a CallbackBridge; any other implementation throws
            // ClassCastException here.
            CallbackBridge bridge = (CallbackBridge) callback;
            CommandRequest commandRequest = bridge.handle;
            DataHandler dataHandler = commandRequest.callback;
            if (dataHandler != null) {
                dataHandler.handle(unit, commandRequest.type, bytes);
            }
        }
        // Every path returns true.
        return true;
    }
}
