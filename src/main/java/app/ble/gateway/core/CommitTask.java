/*
 * A device action for the last step of a firmware upload: onApplied writes the single byte 5 to
 * the action's characteristic, accept waits for the device's status notification, and a timeout is
 * passed on to the update process. On the expected status it reports progress and starts an
 * UpdateTimerTask that polls once a second until the update is confirmed or given up.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;

import app.util.CasaLog;

import java.util.Timer;

public class CommitTask extends DeviceAction
{
    public final UpdateProcess sender;

    @Override
    public void onOperationDone(DeviceAction action) {
        sender.onTimeout(action);
    }

    @Override
    public boolean accept(DeviceAction action, DeviceEvent event)
    {
        int[] error_out = new int[1];
        if (sender.consumeNotifyValue(action, event, error_out)) {
            // Any status other than 65534 fails the update; in both cases the notification counts
            // as consumed.
            if (error_out[0] == 65534) {
                if (sender.running) {
                    sender.completed = true;
                    if (sender.aborted) {
                        sender.notifyProgress(UpdateState.UpdateSucceeded, 1f);
                    } else {
                        UpdateState state;
                        float progress;
                        if (sender.vendorUpdate) {
                            state = UpdateState.UpdateUploadingVendorFw;
                            progress = 0f;
                        } else {
                            state = UpdateState.UpdateVerifying;
                            progress = 1f;
                        }
                        sender.notifyProgress(state, progress);
                        // The timer is created only once, so a repeated notification does not
                        // start a second poller.
                        if (null == sender.timer) {
                            sender.timer = new Timer();
                            UpdateTimerTask updateTimerTask = new UpdateTimerTask(sender);
                            sender.timeoutTask = updateTimerTask;
                            sender.timer.schedule(updateTimerTask, 0, 1000); // Check every 1 sec
                        }
                    }
                }
            } else sender.fail(action);
            return true;
        }
        return false;
    }

    public CommitTask(UpdateProcess sender, DeviceConnection target) {
        super(target);
        this.sender = sender;
    }

    @Override
    public void onApplied(DeviceAction action)
    {
        byte[] data = new byte[] { 5 };
        boolean writeSuccessful = false;
        // A null gatt, a rejected setValue or a write that does not start all leave
        // writeSuccessful false.
        synchronized (action.target) {
            if (action.target.gatt != null) {
                action.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (action.characteristic.setValue(data) && action.target.gatt.writeCharacteristic(action.characteristic)) {
                    writeSuccessful = true;
                }
            }
        }
        // On failure the update is failed and the action is finished right away instead of waiting
        // for a notification.
        if (!writeSuccessful) {
            sender.fail(action);
            action.target.finishAction(action, true);
            CasaLog.info(sender + "commit failed");
        }
    }
}
