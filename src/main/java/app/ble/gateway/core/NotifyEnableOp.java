/*
 * Turns on notifications for state characteristic P and routes the events that follow. onApplied
 * records the characteristic on the gateway and enables notifications; on failure it rolls that
 * back. accept schedules follow-up tasks 100 ms later on the connector's handler: polling after
 * the descriptor update, data handling for value changes, and a session check after writes.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.util.CasaLog;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public class NotifyEnableOp
        extends DeviceAction {
    public final DeviceConnection device;

    public NotifyEnableOp(DeviceConnection device, DeviceConnection target) {
        super(target);
        this.device = device;
    }

    @Override
    public void onApplied(DeviceAction request) {
        DeviceConnection target = request.target;
        boolean opOk = false;
        BluetoothGateway gateway = target.gateway;
        synchronized (target) {
            request.characteristic = target.findCharacteristic(BluetoothConnector.P);
            // The gateway flag and characteristic are set before enableNotifications runs. They
            // are rolled back below if it fails.
            if (gateway != null) {
                gateway.notifyEnabled = true;
                gateway.stateCharacteristic = request.characteristic;
                CasaLog.info(
                        request.target.getAddress() +
                                " enableStateNotify " +
                                gateway.stateCharacteristic);
            }
            opOk = enableNotifications();
        }
        // On failure the action is finished first. Then either the gateway is reset and paused or,
        // when there is no gateway, the target itself is failed.
        if (!opOk) {
            CasaLog.info(request.target +
                    " enable notify failed");
            target.finishAction(request, true);
            if (gateway != null) {
                gateway.notifyEnabled = false;
                gateway.stateCharacteristic = null;
                gateway.onPause();
            } else {
                target.fail();
            }
        }
    }

    @Override
    public boolean accept(DeviceAction req, DeviceEvent event) {
        BluetoothGateway gateway = req.target.gateway;
        BluetoothGattDescriptor descr = req.descriptor;
        // The descriptor update means notifications are now on. PollTask starts 100 ms later, and
        // the method still returns false.
        if (descr != null &&
                descr == event.descriptor &&
                event.action ==
                        GattEvent.Event_didUpdateNotificationStateForCharacteristic) {
            this.device.connector.handler.postDelayed(new PollTask(req), 100L);
            return false;
        }
        BluetoothGattCharacteristic ch = req.characteristic;
        if (ch != null && ch == event.characteristic) {
            // When notifyEnabled is false but this characteristic is still recorded, notifications
            // were switched off. Clearing the reference here is the only case that returns true.
            if (gateway != null &&
                    !gateway.notifyEnabled &&
                    gateway.stateCharacteristic == ch) {
                CasaLog.info("removed state notify action");
                gateway.stateCharacteristic = null;
                return true;
            }
            if (event.action ==
                    GattEvent.Event_didChangedValueForCharacteristic) {
                // The value is taken while the event is handled and given to IncomingDataTask,
                // which runs 100 ms later.
                byte[] data = ch.getValue();
                this.device.connector.handler.postDelayed(
                        new IncomingDataTask(req, data),
                        100L);
            }
            // A completed write while connected schedules SessionCheckTask after the same 100 ms
            // delay.
            if (req.target
                    .isConnected() && event.action ==
                    GattEvent.Event_didWriteValueForCharacteristic) {
                this.device.connector.handler.postDelayed(
                        new SessionCheckTask(req),
                        100L);
            }
        }
        return false;
    }
}
