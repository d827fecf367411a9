/*
 * Sends a signature obtained asynchronously to a Bluetooth device as an authentication packet.
 * When the result is ResultOk and the data is a byte array, the bytes are written into a
 * CommandPacket on the target's auth characteristic. Every other outcome calls sender.onAuthFailed
 * with the same DeviceAction: a failed result, data that is not a byte array, a missing
 * characteristic or an IOException.
 */
package app.ble.auth;

import app.ble.gateway.core.AuthType;
import app.ble.gateway.core.CommandPacket;
import app.ble.gateway.core.DeviceAction;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.CasaLog;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import java.io.IOException;
import java.util.Objects;

public final class AuthSignatureHandler implements ResultCallback {
    public final GatewayRequestHandler.CommandSender sender;
    public final DeviceAction connection;

    public AuthSignatureHandler(GatewayRequestHandler.CommandSender sender, DeviceAction connection) {
        this.sender = sender;
        this.connection = connection;
    }

    @Override
    public final void onResult(ResultCode result, Object data) {
        GatewayRequestHandler.CommandSender sender = this.sender;
        DeviceAction connection = this.connection;
        // A null sender throws here, before the result is examined.
        Objects.requireNonNull(sender);
        if (result == ResultCode.ResultOk && (data instanceof byte[])) {
            byte[] bytes = (byte[]) data;
            // The looked-up characteristic is stored on the shared DeviceAction, so it stays there
            // for later use; when it is null, control goes to the failure call below.
            if ((connection.characteristic = connection.target.findCharacteristic(BluetoothConnector.AUTH_CHARACTERISTIC)) != null) {
                CommandPacket commandPacket = new CommandPacket(connection.target, AuthType.AuthTypeManager, 65, false, 11);
                try {
                    commandPacket.write(bytes);
                    connection.target.writePacket(commandPacket, connection.characteristic);
                    // Returning here skips onAuthFailed; an IOException from write or writePacket
                    // is logged and then falls through to the failure call.
                    return;
                } catch (IOException e) {
                    CasaLog.error("sendSignatureAuth " + e, e);
                }
            }
            sender.onAuthFailed(connection);
            return;
        }
        sender.onAuthFailed(connection);
    }
}
