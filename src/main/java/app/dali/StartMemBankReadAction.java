/*
 * After the request completes, parses the stored memory bank 1 of a device tagged "50" through a
 * new DaliDeviceReader2 with offset 0. Devices without the tag or without a stored bank are
 * skipped, and the request itself is not used.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

public final class StartMemBankReadAction implements DaliRequest.DoneListener {
  public final DaliDevice device;

  public StartMemBankReadAction(DaliDevice device) {
    this.device = device;
  }

  @Override
  public final void onDone(DaliRequest request) {
    byte[] memBank;
    DaliDevice device = this.device;
    if (device == null || !device.hasDeviceType("50") || (memBank = device.loadMemBank(1)) == null) {
      return;
    }
    new DaliDeviceReader2(device).parseDeviceInfo(memBank, 0);
  }
}
