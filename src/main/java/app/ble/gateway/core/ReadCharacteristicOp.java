/*
 * Reads a characteristic from the target: O on the new protocol, Q otherwise. New-protocol targets
 * first get a command packet with byte 9, and the read follows when accept sees that write
 * complete; older targets are read directly. A value update completes the action and passes the
 * event to HandshakeCallback. A failed start and onOperationDone both report false to the
 * request's callback handle.
 */
package app.ble.gateway.core;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public class ReadCharacteristicOp
        extends DeviceAction {
    public ReadCharacteristicOp(DeviceConnection device, DeviceConnection target) {
        super(target);
    }

    @Override
    public void onApplied(DeviceAction request) {
        boolean ok = false;
        // The lookup runs before the lock is taken. The result is stored on the request so accept
        // can match events against it.
        request.characteristic =
                request.target.findCharacteristic(request.target.newProtocol ?
                        BluetoothConnector.O :
                        BluetoothConnector.Q);
        synchronized (request.target) {
            if (request.characteristic != null &&
                    request.target.gatt != null) {
                if (request.target.newProtocol) {
                    CommandPacket command = new CommandPacket(
                            request.target,
                            AuthType.AuthTypeNone,
                            2,
                            true,
                            6);
                    try {
                        command.writeByte(9);
                    } catch (Exception localException) {}
                    // MTU 0 is passed when the target is disconnected.
                    ok = command.writePacket(
                            request.characteristic,
                            2,
                            request.target.isConnected() ?
                                    request.target.getMtu() : 0);
                } else if (request.target.gatt.readCharacteristic(request.characteristic)) {
                    ok = true;
                }
            }
        }
        // If nothing could be sent, the action is finished at once and the callback is told false.
        if (!ok) {
            request.target.finishAction(request, true);
            if (request.callbackHandle != null) {
                request.callbackHandle.onResult(false);
            }
        }
    }

    @Override
    public boolean accept(DeviceAction req, DeviceEvent event) {
        if (event.characteristic != req.characteristic) {
            return false;
        }
        // This returns the negation of the follow-up read's result, so it returns true only when
        // the read cannot be issued.
        if (req.target.newProtocol &&
                event.action ==
                        GattEvent.Event_didWriteValueForCharacteristic) {
            boolean ok =
                    req.target.readCharacteristic(req.characteristic);
            return !ok;
        }
        if (event.action != GattEvent.Event_didUpdateValueForCharacteristic) {
            return false;
        }
        // Completion is set before handleEvent, so an OperationTimeout that fires later finds the
        // action completed and does nothing.
        req.completed = true;
        req.handleEvent(event, new HandshakeCallback(req));
        return true;
    }

    @Override
    public void onOperationDone(DeviceAction req) {
        if (req.callbackHandle != null) {
            req.callbackHandle.onResult(false);
        }
    }
}
