/*
 * Handles the result of a probe for the SR tag, used only when it is enabled and the request
 * finished with no status flags. If the device already has type 50, 51 or 52, the SR tag is
 * removed and a PhilipsSrDevice reads the model name on the same request. Otherwise the device is
 * tagged "SR", bank 50 is queued on the operation and the request is finished on the bus. Both
 * paths then report the new device_type to the listener; any other outcome only logs.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

import java.util.Collections;

public final class PhilipsSrHandler implements DaliRequest.DoneListener {
  public final DaliReadOperation operation;
  public final boolean enabled;
  public final DaliDevice device;
  public final DeviceListener listener;

  public PhilipsSrHandler(DaliReadOperation operation, boolean enabled, DaliDevice device, DeviceListener listener) {
    this.operation = operation;
    this.enabled = enabled;
    this.device = device;
    this.listener = listener;
  }

  @Override
  public final void onDone(DaliRequest request) {
    DaliReadOperation operation = this.operation;
    boolean enabled = this.enabled;
    DaliDevice device = this.device;
    DeviceListener listener = this.listener;
    if (enabled && request != null && request.statusFlags == 0) {
      // A null device returns without finishing the request or notifying the listener.
      if (device == null) {
        return;
      }
      if (device.hasDeviceType("51") || device.hasDeviceType("52") || device.hasDeviceType("50")) {
        device.removeDeviceType("SR");
        PhilipsSrDevice srDevice = new PhilipsSrDevice(device);
        srDevice.listener = listener;
        // The request is reset so the SR reader can issue its model-name read on it.
        request.reset();
        srDevice.readModelName(request);
      } else {
        device.addDeviceType("SR");
        operation.pendingBanks.addAll(Collections.singletonList(50));
        device.bus.finishRequest(request, true);
      }
      if (listener != null) {
        listener.setProperty(device, "device_type", device.getDeviceTypes());
      }
      return;
    }
    CasaLog.info("Not a Philips SR driver");
  }
}
