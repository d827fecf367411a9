/*
 * Reads a device's hardware configuration from characteristic N. On the new protocol, onApplied
 * writes a command packet carrying byte 5, and accept issues the read once that write completes;
 * older devices are read directly. When the value update arrives, accept completes the action and
 * hands the payload to ConfigReadCallback, which stores it on the device. onOperationDone cleans
 * up and reports false.
 */
package app.ble.gateway.core;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.log.format.LogMessages;

import app.util.CasaLog;

public class ConfigApplyOp
        extends DeviceAction {
    public final DeviceConnection device;

    public ConfigApplyOp(DeviceConnection device, DeviceConnection target) {
        super(target);
        this.device = device;
    }

    @Override
    public void onApplied(DeviceAction req) {
        // The characteristic is stored on the request so that accept can match later events
        // against it.
        req.characteristic =
                req.target.findCharacteristic(BluetoothConnector.N);
        boolean ok = false;
        // The checks and the write run under the target's monitor, the same lock the other
        // operations take around their packet writes.
        synchronized (req.target) {
            if (req.characteristic == null) {
                ok = false;
            } else {
                if ((req.target.gatt == null)) {
                    ok = false;
                } else {
                    // Byte 5 is the leading byte that ConfigReadCallback strips from the reply.
                    if (req.target.newProtocol) {
                        CommandPacket command = new CommandPacket(
                                req.target,
                                AuthType.AuthTypeNone,
                                2,
                                true,
                                6);
                        try {
                            command.writeByte(5);
                        } catch (Exception localException) {}
                        // MTU 0 is passed when the target is not connected.
                        ok = command.writePacket(
                                req.characteristic,
                                2,
                                req.target.isConnected() ?
                                        req.target.getMtu() : 0);
                    } else if (req.target.gatt.readCharacteristic(req.characteristic)) {
                        ok = true;
                    }
                }
            }
        }
        if (!ok) {
            CasaLog.info(
                    LogMessages.newBuilder("retrieveHardwareConfig apply failed for ").append(device)
                            .toString());
            // On any failure to start, the device is logged and applyNow is called on the request.
            req.applyNow();
        }
    }

    @Override
    public boolean accept(DeviceAction req, DeviceEvent event) {
        // Only events for the characteristic stored in onApplied are considered.
        if (event.characteristic != req.characteristic) {
            return false;
        }
        // Once the command write completes, the reply is fetched with a read. The method returns
        // the negation of that read's result, so it returns true only when the read cannot be
        // issued.
        if (this.device.newProtocol &&
                event.action ==
                        GattEvent.Event_didWriteValueForCharacteristic) {
            boolean ok =
                    req.target.readCharacteristic(req.characteristic);
            return !ok;
        }
        if (event.action != GattEvent.Event_didUpdateValueForCharacteristic) {
            return false;
        }
        // The action is marked completed and the target cleaned up before the payload is handed
        // on. An OperationTimeout that fires later then does nothing.
        req.completed = true;
        req.target.cleanup();
        CasaLog.info(
                this +
                        " returnFixtureConfig accept status " +
                        (event.status == 0));
        req.handleEvent(event, new ConfigReadCallback(this, req));
        return true;
    }

    @Override
    public void onOperationDone(DeviceAction req) {
        // This also runs after a timeout, through OperationTimeout, and reports false.
        req.target.cleanup();
        if (req.callbackHandle != null) {
            req.callbackHandle.onResult(false);
        }
    }
}
