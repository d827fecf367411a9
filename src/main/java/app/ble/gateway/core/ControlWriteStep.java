/*
 * Writes a short command packet to the control characteristic of the action's target and treats
 * the matching write confirmation as success. onApplied looks up the characteristic, builds the
 * packet and writes it. accept marks the action completed, cleans up and reports true to the
 * callback. onOperationDone cleans up and reports false.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public class ControlWriteStep extends DeviceAction {
  /**
   * The first constructor argument; only its useEncryption flag is read, while every write goes
   * through the connection given to the superclass.
   */
  public final DeviceConnection device;

  public ControlWriteStep(DeviceConnection target,
                          DeviceConnection controller) {
    super(controller);
    this.device = target;
  }

  @Override
  public void onOperationDone(DeviceAction action) {
    action.target.cleanup();
    if (action.callbackHandle != null)
      action.callbackHandle.onResult(false);
  }

  @Override
  public boolean accept(DeviceAction action, DeviceEvent event) {
    // Compares by reference, so an event for any other characteristic object returns false
    // untouched.
    if (event.characteristic != action.characteristic) return false;

    if (event.action == GattEvent.Event_didWriteValueForCharacteristic) {
        action.completed = true;
        action.target.cleanup();
      if (action.callbackHandle != null)
        action.callbackHandle.onResult(true);
      return true;
    }

    return false;
  }

  @Override
  public void onApplied(final DeviceAction action) {
    action.characteristic = action.target.findCharacteristic(BluetoothConnector.CONTROL_CHARACTERISTIC);

    boolean didWrite = false;
    synchronized (action.target) {
      if (action.characteristic != null) {
        CommandPacket header = new CommandPacket(action.target, AuthType.AuthTypeNone, 3, true, 6);

        try {
          if (device.useEncryption)
            header.writeByte(8);

          // Any exception from these byte writes is swallowed, and the packet is still sent with
          // whatever bytes were written.
          header.writeByte(0);
        } catch (Exception e) {
        }

        // When the target is not connected, 0 is passed in place of the MTU.
        didWrite = header.writePacket(action.characteristic, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
          action.target.isConnected() ? action.target.getMtu() : 0);
      }
    }

    // If the characteristic was missing or writePacket returned false, applyNow is called on the
    // action instead.
    if (!didWrite)
      action.applyNow();
  }
}
