/*
 * Base GATT step that runs against a DeviceConnection. It enables notifications or writes a
 * characteristic through the connection's BluetoothGatt while holding the connection's monitor.
 * handleEvent turns a finished GATT event into a decrypted payload and reports results to the
 * caller and to callbackHandle. The three listener fields are fixed to the object itself, so
 * onApplied and onOperationDone forward nothing and accept returns true. applyNow completes the
 * step on the target without waiting for an event.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.util.ByteWriter;
import app.util.CasaLog;

import java.util.Timer;
import java.util.TimerTask;

// A GATT operation on a device connection, notified by DeviceEvent objects.

public class DeviceAction implements ActionListener, ActionFilter, OperationListener {

    public DeviceConnection             target;         // initiator
    public BluetoothGattCharacteristic  characteristic; // characteristic object for this request
    public BluetoothGattDescriptor      descriptor;     // descriptor object for this request
    public boolean applied;
    public boolean completed;
    public boolean accepted;
    public boolean noRedirect;
    public boolean authRequired;
    public boolean timedOut;
    public byte[]  payload;     // decoded value of the last successful event
    public long    timeout;     // optional time interval for this action
    public Timer   timer;       // timer for repeated tick() calls

    public StateCallback callbackHandle; // notified with the result of the action

    // listeners:
    public final ActionListener    actionListener = this;
    public final ActionFilter      actionFilter = this;
    public final OperationListener operationListener = this;

    public DeviceAction( ) {
        super();
    }

    public DeviceAction( DeviceConnection a_target ) {
        super();
        this.target = a_target;
    }

    public boolean enableNotifications( ) {
        // start global notification listener for this characteristic
        synchronized (target) {
            // Fails at once when there is no characteristic or gatt, or when Android refuses to
            // enable local notifications.
            if (characteristic == null || target.gatt == null || target.gatt.setCharacteristicNotification( characteristic, true ) == false ) {
                return false;
            }
            for (BluetoothGattDescriptor desc : characteristic.getDescriptors()) {
                // 0x2902 is the standard Client Characteristic Configuration descriptor, and
                // writing ENABLE_NOTIFICATION_VALUE to it asks the peripheral to notify. A true
                // result means the write was started, not confirmed. A characteristic without this
                // descriptor returns false.
                if (desc.getUuid().toString().equals( "00002902-0000-1000-8000-00805f9b34fb" ) ) {
                    descriptor = desc;
                    if (desc.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE ) == false
                            || this.target.gatt.writeDescriptor( desc ) ==  false ) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean  writePacket( ByteWriter data, int writeType, boolean synchronous) {
        synchronized (target) {
            if (characteristic != null && this.target.gatt != null) {
                // The write type, one of the BluetoothGattCharacteristic WRITE_TYPE constants, is
                // applied before the value is set.
                characteristic.setWriteType(writeType);
                if (characteristic.setValue(data.toByteArray2())
                        && this.target.gatt.writeCharacteristic(characteristic)) {
                    if (synchronous) {
                        // wait for synchronous GATT operation to complete
                        try {
                            // Waits on the connection's monitor for up to 1000 ms and wakes early
                            // only if another thread calls notify on the same connection. true is
                            // returned either way, including after an interrupt, which is only
                            // logged.
                            target.wait(1000);
                        }
                        catch (InterruptedException e) {
                            CasaLog.error( this + " writePacket wait:" + e, e);
                        }
                    }
                    return true;
                }
            }
            // Returns false when there is no characteristic or gatt, or when setting the value or
            // starting the write is refused.
            return false;
        }
    }

    //-------------------------------------------------------------

    public void onApplied( DeviceAction action) {
        // ActionListener implementation
        if (this.actionListener != null && this.actionListener != this) {
            this.actionListener.onApplied(action);
        }
    }
    public void onOperationDone( DeviceAction action) {
        // OperationListener implementation
        if (this.operationListener != null && this.operationListener != this) {
            this.operationListener.onOperationDone(action);
        }
    }

    // ActionFilter implementation
    public boolean accept( DeviceAction action, DeviceEvent event ) {
        return this.actionFilter == null || this.actionFilter == this || this.actionFilter.accept(action, event);
    }

    public void  applyNow() {
        // complete the action immediately without waiting for a genuine notification
        this.target.finishAction(this, true);
        this.target.scheduleNext(0);
        if (callbackHandle != null) {
            callbackHandle.onResult(false);
        }
    }

    public void startTimer( ) {
        // java.util.Timer runs tick on its own thread, first at once and then every 500 ms, until
        // stopTimer cancels it. Each call creates a new Timer.
        timer = new Timer( );
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick( );
            }
        }, 0, 500);
    }

    public void stopTimer( ) {
        if (timer != null) {
            timer.cancel( );
            timer = null;
        }
    }

    public void tick() {
        // called every 500 ms while the timer set in startTimer runs
    }

    public void handleEvent( DeviceEvent event, StateCallback callback) {
        // Cleared first so that a failed event leaves payload null.
        payload = null;
        // Status 0 is BluetoothGatt.GATT_SUCCESS. The characteristic value passes through
        // target.decryptData before being stored.
        if (event.status == 0) {
            payload = target.decryptData(event.characteristic.getValue());
            // The callback argument is told only of success and must not be null in that case.
            // callbackHandle, when set, hears both outcomes.
            callback.onResult(true);
            if (callbackHandle != null) {
                callbackHandle.onResult(true);
            }
        } else {
            if (callbackHandle != null) {
                callbackHandle.onResult(false);
            }
        }
    }

    @Override
    public String   toString() {
        return "DeviceAction ch=" + (characteristic != null ? characteristic.getUuid().toString() : "") + " target=" + target + " applied=" + applied + " completed=" + completed + " noredirect=" + noRedirect + " authRequired=" + authRequired;
    }

}
