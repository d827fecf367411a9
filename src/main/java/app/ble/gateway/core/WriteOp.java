/*
 * Writes a command packet with byte 10 followed by commandValue to characteristic O. The callback
 * handle gets true when the write completes. The packet uses the Visitor auth type when the device
 * has a network without manager access; otherwise it uses None.
 */
package app.ble.gateway.core;

import app.model.AccessRole;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public class WriteOp
        extends DeviceAction {
    public final DeviceConnection device;
    public final int commandValue;

    public WriteOp(DeviceConnection device, DeviceConnection target, int command) {
        super(target);
        this.device = device;
        this.commandValue = command;
    }

    @Override
    public void onApplied(DeviceAction req) {
        boolean ok = false;
        req.characteristic = req.target.findCharacteristic(BluetoothConnector.O);
        synchronized (req.target) {
            // With no characteristic found, nothing is written and the failure path runs.
            if (req.characteristic != null) {
                AuthType at =
                        (this.device.network != null) && !(this.device.network
                                .hasAccess(AccessRole.RoleManager)) ?
                                AuthType.AuthTypeVisitor :
                                AuthType.AuthTypeNone;
                // A 16 is passed here, where the other operations pass 2.
                CommandPacket wr = new CommandPacket(req.target, at, 16, true, 6);
                try {
                    wr.writeByte(10);
                    wr.writeByte(this.commandValue);
                } catch (Exception localException) {}
                // The target's MTU is passed without the connected check that the other operations
                // make.
                ok = wr.writePacket(req.characteristic, 2, req.target.getMtu());
            }
        }
        if (!ok) {
            // On failure, applyNow is called on the request.
            req.applyNow();
        }
    }

    @Override
    public void onOperationDone(DeviceAction req) {
        req.target.cleanup();
        // This runs after a timeout and reports false.
        if (req.callbackHandle != null) {
            req.callbackHandle.onResult(false);
        }
    }

    @Override
    public boolean accept(DeviceAction req, DeviceEvent event) {
        if (event.characteristic != req.characteristic) {
            return false;
        }

        // The write completion is the whole result, and no read follows.
        if (event.action != GattEvent.Event_didWriteValueForCharacteristic) {
            return false;
        }

        // The action is completed and the target cleaned up before the callback hears true.
        req.completed = true;
        req.target.cleanup();
        if (req.callbackHandle != null) {
            req.callbackHandle.onResult(true);
        }
        return true;
    }
}
