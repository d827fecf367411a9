/*
 * Sends the opening request of a firmware transfer and reads the device's reply to pick the block
 * mode. onApplied resets the block index, encodes the image header in one of two layouts chosen by
 * image.format, and writes it without response to the characteristic inherited from the connect
 * step. The reply comes back as a notification. accept decodes it through
 * UpdateProcess.consumeNotifyValue, loads the first block and posts a BlockSender on the
 * connector's handler. Any other reply, a timeout or a failed write sends the process to fail.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import app.util.ByteWriter;
import app.util.CasaLog;
import app.util.Utils;

import java.io.IOException;

public class PrepareWriteStep extends DeviceAction {
  public final UpdateProcess updateProcess;

  public PrepareWriteStep(UpdateProcess updateProcess,
                          DeviceConnection target) {
    super(target);
    this.updateProcess = updateProcess;
  }

  @Override
  public void onOperationDone(DeviceAction action) {
    updateProcess.onTimeout(action);
  }

  @Override
  public boolean accept(DeviceAction action, DeviceEvent event) {
    CasaLog.info(this + "prepare accept " + event);

    // Single-element array used as an out parameter that consumeNotifyValue fills with the decoded
    // 16-bit reply.
    int[] returnValue = new int[1];
    if (updateProcess.consumeNotifyValue(action, event, returnValue)) {
      // 0xFFFF and 0xFFFA both start block sending and differ only in skipChecksum. Any other
      // value fails the update, including the -1 that consumeNotifyValue sets for a payload that
      // is not exactly two bytes.
      if (returnValue[0] == 0xFFFF) {
        updateProcess.skipChecksum = true;
        updateProcess.consumeNextBlock();
        Handler h = updateProcess.device.connector.handler;
        h.post(new BlockSender(updateProcess, action));
      } else if (returnValue[0] == 0xFFFA) {
        updateProcess.skipChecksum = false;
        updateProcess.consumeNextBlock();
        Handler h = updateProcess.device.connector.handler;
        h.post(new BlockSender(updateProcess, action));
      } else {
        updateProcess.fail(action);
      }
      return true;
    }

    return false;
  }

  @Override
  public void onApplied(final DeviceAction action) {
    ByteWriter buffer = new ByteWriter(20);

    // consumeNextBlock reads blockIndex without resetting it, so it is zeroed here to make the
    // transfer start at block 0.
    updateProcess.blockIndex = 0;

    try {
      buffer.writeByte(1);
      // this image format uses a header of two int fields
      if (updateProcess.image.format == -900071423) {
        // Only the low 16 bits are kept: a version of 0x12345 is written as the int 0x2345.
        buffer.writeInt(updateProcess.image.version & 0x0000FFFF);
        buffer.writeInt(updateProcess.image.blockCount & 0x0000FFFF);
      } else {
        // Other formats write five shorts followed by the image's extra bytes, or no bytes when
        // extra is null.
        buffer.writeShort(updateProcess.image.version);
        buffer.writeShort(updateProcess.image.major);
        buffer.writeShort(updateProcess.image.revision);
        buffer.writeShort(updateProcess.image.minor);
        buffer.writeShort(updateProcess.image.blockCount);
        buffer.write(updateProcess.image.extra != null ? updateProcess.image.extra : Utils.EMPTY_BYTES);
      }
    } catch (IOException e) {
      CasaLog.error(updateProcess + "prepare " + e, e);
      updateProcess.fail(action);
      action.target.finishAction(action, true);
      return;
    }

    byte[] data = buffer.toByteArray2();
    CasaLog.info(updateProcess + "prepare " + Utils.toHex(data));

    boolean didWrite = false;
    synchronized (action.target) {
      // setValue has to succeed before writeCharacteristic is tried. Otherwise didWrite stays
      // false and the update fails.
      if (action.characteristic != null && action.target.gatt != null && action.characteristic.setValue(data)) {
        // The write asks for no response, so the only answer the step handles is the notification
        // in accept.
        action.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (action.target.gatt.writeCharacteristic(action.characteristic)) {
          didWrite = true;
        }
      }
    }

    if (!didWrite) {
      action.target.finishAction(action, true);
      updateProcess.fail(action);
    }
  }
}
