/*
 * Runs a firmware update for one device connection. start picks the image source: a vendor or
 * addon image, a cached or freshly fetched domain image, a configuration-change profile, or the
 * fixture's own firmware. Cloud replies go to CloudResultHandler and domain fetches to
 * ImportCallback. onFirmwareLoaded queues a step that enables notifications on the update
 * characteristic, and its confirmation enqueues a PrepareWriteStep. Later steps share running,
 * image, blockIndex, currentBlock and skipChecksum through this object, using consumeNotifyValue
 * and consumeNextBlock. Failure, timeout and cancel all go through rollback. Progress reaches the
 * UI thread through StateUpdateTask.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import app.core.Device;
import app.model.FirmwareGrade;
import app.model.FirmwareImage;
import app.model.SensorState;
import app.util.ByteReader;
import app.util.CasaLog;
import app.util.Utils;
import app.cloud.callback.ResultCode;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateProcess {
  public final SensorState sourceVersion;
  public final FirmwareGrade grade;
  public final boolean addonUpdate;
  public final boolean vendorUpdate;
  public FirmwareImage image;
  /**
   * Set to the connect step by onFirmwareLoaded and used by cancel for rollback. Before that it is
   * null, so a rollback made through it does nothing.
   */
  public DeviceAction currentStep;
  public LevelListener controller;
  public boolean skipChecksum;
  /**
   * Cleared by fail and cancel. onFirmwareLoaded and the descriptor step check it before they go
   * on.
   */
  public boolean running;
  public boolean aborted;
  public boolean completed;
  public int attempts;
  public Timer timer;
  public TimerTask timeoutTask;
  public ByteReader currentBlock;
  /**
   * Zeroed by PrepareWriteStep. consumeNextBlock reads it but does not advance it.
   */
  public int blockIndex;
  /**
   * Not final, because start may replace it with another connection to the same address.
   */
  public DeviceConnection device;

  /**
   * Creates an update process for the given device.
   */
  public UpdateProcess(Device target, SensorState sourceVersion, FirmwareGrade grade, boolean addonUpdate, boolean vendorUpdate) {
    this.device = (DeviceConnection) target;
    this.sourceVersion = sourceVersion;
    this.grade = grade;
    this.addonUpdate = addonUpdate;
    this.vendorUpdate = vendorUpdate;
    // Runs at construction, so the static keeps the original connection even if start later swaps
    // device.
    DeviceConnection.current = this.device;
  }

  public void start() {
    CasaLog.info(this + "start");
    running = true;

    // Without a session, look up another known instance of the same device by address
    if (device.session == null && device.connector != null && !device.connector.stopped) {
      DeviceConnection other = device.connector.findDevice(device.getAddress());
      if (other != null) device = other;
    }

    // Without a session fail is called with currentStep, which is still null here, so no rollback
    // write is made and only the failure is reported.
    if (device.session != null) {
      CloudConnector cloud = device.connector.domain.cloud;
      notifyProgress(UpdateState.UpdateDownloading, 0);

      CloudResultHandler handler = new CloudResultHandler(this);

      if (vendorUpdate) {
        SensorState state = device.getSensorState();
        // A missing sensor state is reported synchronously through the same handler as a cloud
        // failure.
        if (state == null) {
          handler.onResult(ResultCode.ResultFailed, null);
        } else {
          cloud.fetch("fixture/" + state.id + "/vendor_firmware_image", "loadVendorFirmware",
                  CloudConnector.ResponseType.ByteArray, handler);
        }
      }

      else if (addonUpdate) {
        SensorState state = device.getSensorState();
        if (state == null) {
          handler.onResult(ResultCode.ResultFailed, null);
        } else {
          // The enum values are sent as ordinals, so their declaration order is part of the
          // request.
          cloud.fetch("fixture/" + state.id + "/addon_firmware_image?currentVersion=" + device.getCurrentVersion()
                  + "&cpu=" + device.getCpuType().ordinal() + "&grade=" + device.getStatus().ordinal()
                  + "&address=" + device.getAddress().asString(), "loadAddonFirmware",
                  CloudConnector.ResponseType.ByteArray, handler);
        }
      }

      else {
        // downloading/importing new firmware
        boolean canDownload = device.modelId >= 0x0C00
                && sourceVersion == null
                && (grade == FirmwareGrade.FirmwareGradeExtendedUpgrade || device.getStatus() == grade);

        if (canDownload) {
          FirmwareImage existing = device.connector.domain.getFirmwareInfo(grade);
          if (existing != null) {
            // A cached regular image is reused only if its version is not lower than the current
            // regular version the cloud named. Otherwise the code falls through to a fresh download.
            if (grade == FirmwareGrade.FirmwareGradeRegular && existing.version >= device.connector.domain.regularFirmwareVersion) {
              onFirmwareLoaded(existing);
              return;
            }

            // Only Regular and Extended images can be reused from the cache. A cached image of any
            // other grade is downloaded again.
            if (grade == FirmwareGrade.FirmwareGradeExtended) {
              // With no sensor state, a cached extended image is never reused and a new one is
              // fetched.
              SensorState state = device.getSensorState();
              // The higher of the two minimums applies: with a cloud minimum of 40 and a fixture
              // minimum of 38, the image needs version 40 or more.
              if (state != null) {
                int version = Math.max(device.connector.domain.extendedFirmwareVersion, state.minFirmwareVersion);
                if (existing.version >= version) {
                  onFirmwareLoaded(existing);
                  return;
                }
              }
            }
          }

          // download new firmware
          device.connector.domain.fetchFirmware(grade, new ImportCallback(this));
          return;
        }

        // Reached only when canDownload is false. A non-null sourceVersion asks the cloud for a
        // profile that changes the fixture from that source to the current fixture.
        if (sourceVersion != null) {
          SensorState state = device.getSensorState();
          if (state == null) {
            handler.onResult(ResultCode.ResultFailed, null);
            return;
          }
          String address = device.getAddress().asString();
          DeviceConnection under = device;
          cloud.fetch("fixture/" + sourceVersion.id + "/changeconfig/" + state.id + '/' + under.modelId
                  + "?address=" + address + "&grade=" + under.getStatus().ordinal()
                  + "&cpu=" + device.getCpuType().ordinal(), "loadProfile",
                  CloudConnector.ResponseType.ByteArray, handler);
          return;
        }

        SensorState state = device.getSensorState();
        if (state == null) {
          handler.onResult(ResultCode.ResultFailed, null);
          return;
        }
        String address = device.getAddress().asString();
        DeviceConnection under = device;
        // Fallback path: the fixture's firmware for this model, CPU type and grade.
        cloud.fetch("fixture/" + state.id + "/firmware/" + under.modelId + "?cpu=" + device.getCpuType().ordinal()
                + "&currentGrade=" + under.getStatus().ordinal() + "&grade=" + grade.ordinal()
                + "&address=" + address, "loadFirmware", CloudConnector.ResponseType.ByteArray, handler);
      }
    } else {
      fail(currentStep);
    }
  }

  public void onFirmwareLoaded(final FirmwareImage image) {
    this.image = image;
    // The Connecting progress is posted even when the process has already stopped, because the
    // running check comes after it.
    notifyProgress(UpdateState.UpdateConnecting, 0);

    if (!running) return;

    currentStep = new DeviceAction(device) {
      @Override
      public void onOperationDone(DeviceAction action) {
        onTimeout(action);
      }

      @Override
      public void onApplied(final DeviceAction action) {
        CasaLog.info(this + " connect apply");

        // This characteristic is handed on to PrepareWriteStep, so transfer writes and rollback go
        // to the update characteristic.
        action.characteristic = action.target.findCharacteristic(BluetoothConnector.UPDATE_CHARACTERISTIC);

        boolean didWrite = false;
        synchronized (action.target) {
          if (action.characteristic != null && action.target.gatt != null) {
            // Turning notifications on locally is not enough. The descriptor write below is what
            // the accept step waits for.
            if (action.target.gatt.setCharacteristicNotification(action.characteristic, true)) {
              for (BluetoothGattDescriptor descriptor : action.characteristic.getDescriptors()) {
                // Client Characteristic Configuration descriptor
                if (descriptor.getUuid().toString().equals("00002902-0000-1000-8000-00805f9b34fb")) {
                  action.descriptor = descriptor;

                  if (action.descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                  && action.target.gatt.writeDescriptor(action.descriptor)) {
                    didWrite = true;
                  }
                  // Only the first matching descriptor is used. If there is none, didWrite stays
                  // false and the update fails.
                  break;
                }
              }
            }
          }
        }

        if (!didWrite) {
          action.target.finishAction(action, true);
          fail(action);
        }
      }

      @Override
      public boolean accept(DeviceAction action, DeviceEvent event) {
        // Matches the exact descriptor object written in onApplied, and only on a
        // notification-state event.
        if (action.descriptor != null
        && action.descriptor == event.descriptor
        && event.action == GattEvent.Event_didUpdateNotificationStateForCharacteristic) {
          CasaLog.info(UpdateProcess.this + "written descriptor");

          if (running) {
            notifyProgress(UpdateState.UpdateStarting, 0);
            // The prepare step copies the characteristic and noRedirect from this step and gets
            // the same 20000 timeout.
            DeviceAction prepareAction = new PrepareWriteStep(UpdateProcess.this, action.target);
            prepareAction.characteristic = action.characteristic;
            prepareAction.noRedirect = action.noRedirect;
            prepareAction.timeout = 20000;
            prepareAction.target.enqueueAction(prepareAction);
          }
          return true;
        }
        return false;
      }
    };
    currentStep.timeout = 20000;
    device.enqueueAction(currentStep);
  }

  public boolean consumeNotifyValue(DeviceAction action, DeviceEvent event, int[] returnValue) {
    boolean result;
    if (event.characteristic == action.characteristic && event.action == GattEvent.Event_didChangedValueForCharacteristic) {
      result = true;
      // -1 marks a payload that is not exactly two bytes. Two bytes are read little-endian, so
      // {0xFA, 0xFF} gives 0xFFFA.
      returnValue[0] = -1;
      byte[] data = event.characteristic.getValue();
      if (data.length == 2) {
        returnValue[0] = data[0] & 0xFF | (data[1] & 0xFF) << 8;
      }
    } else {
      result = false;
    }

    // When the event does not match, the array is left as it was and the logged value is whatever
    // the caller put in it.
    CasaLog.info(this + "consumeNotifyValue " + returnValue[0] + " " + result);
    return result;
  }

  public void consumeNextBlock() {
    // When blockIndex reaches blockCount, currentBlock becomes null, which marks the end of the
    // blocks.
    if (blockIndex < image.blockCount) {
      byte[] block = image.blocks.get(blockIndex);

      currentBlock = new ByteReader(block);

      if (!skipChecksum) {
        // The checksum covers the count − 4 bytes from offset 4 to the end and is stored
        // little-endian in the first four bytes of the reader's buffer. For example, 0x0A0B0C0D is
        // stored as 0D 0C 0B 0A.
        int checksum = Utils.checksum(0, currentBlock.getBuffer(), 4, currentBlock.getCount() - 4);
        for (int i = 0; i < 4; i++)
          currentBlock.getBuffer()[i] = (byte) ((checksum >> (i * 8)) & 0xFF);
      }
    } else {
      CasaLog.info(this + "consumeNextBlock: No more blocks to send");
      currentBlock = null;
    }
  }

  public void fail(DeviceAction action) {
    CasaLog.info(this + "failed");
    // running is cleared before rollback and notify, so steps that check it stop moving on to the
    // next stage.
    running = false;
    rollback(action);
    notifyProgress(UpdateState.UpdateFailed, 1);
  }

  public void onTimeout(DeviceAction action) {
    CasaLog.info(this + "timeout");
    fail(action);
  }

  public void cancel() {
    running = false;
    // The listener is dropped first, and rollback is skipped once completed is set.
    controller = null;
    if (!completed)
      rollback(currentStep);
  }

  public final void rollback(DeviceAction action) {
    if (action == null) return;
    synchronized (action.target) {
      // A rollback needs the characteristic, a session and a gatt on the action's target. If any
      // of them is missing, nothing is sent.
      if (action.characteristic != null && action.target.session != null
      && action.target.gatt != null) {
        CasaLog.info(this + "rollback");
        action.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        byte[] rollbackCommand = { 0x06 };
        // The single-byte command is written through this process's device connection, while the
        // checks above use the action's target.
        if (device.gatt != null)
        if (action.characteristic.setValue(rollbackCommand)) {
          device.gatt.writeCharacteristic(action.characteristic);
        }
      }
    }
  }

  public final void notifyProgress(final UpdateState mode, final float value) {
    Domain domain = device.connector.domain;
    // Always posts to the UI thread, so any thread, including Bluetooth callbacks, can report
    // progress.
    domain.casa.runOnUiThread(new StateUpdateTask(this, mode, value));
  }

  @Override
  public String toString() {
    // Used as the prefix of every log line here.
    return "UpdateProcess: ";
  }
}
