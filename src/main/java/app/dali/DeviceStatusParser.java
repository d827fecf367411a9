/*
 * Decodes a diagnostics memory bank payload into readings reported through the reader's
 * notifyChange. Each reading is reported only when the payload reaches far enough and the raw
 * value is below the two highest codes for its byte width. countFailures is then called with the
 * bank offset, the computed end offset and the raw data.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.Utils;

public final class DeviceStatusParser implements DaliRequest.DataListener {
  public final DaliDeviceReader2 reader;

  public DeviceStatusParser(DaliDeviceReader2 reader) {
    this.reader = reader;
  }

  @Override
  public final void onData(byte[] data) {
    DaliDeviceReader2 reader = this.reader;
    if (data == null || data.length == 0) {
      return;
    }
    // Offsets below are relative to a payload that starts at memory bank offset 4
    int length = data.length + 4 - 1;
    // length is the last bank offset covered; for example, 4 bytes give 7, which is just enough
    // for the 4-byte operating time.
    if (length >= 7) {
      long operatingTime = Utils.readUnsigned(data, 0, 4);
      if (operatingTime < 4294967294L) {
        reader.notifyChange("operating_time", operatingTime, null);
      }
    }
    if (length >= 10) {
      long systemStarts = Utils.readUnsigned(data, 4, 3);
      if (systemStarts < 16777214) {
        reader.notifyChange("system_starts", systemStarts, null);
      }
    }
    if (length >= 12) {
      long inputVoltage = Utils.readUnsigned(data, 7, 2);
      if (inputVoltage < 65534) {
        double voltageValue = inputVoltage;
        // Raw tenths of a volt: 2300 gives 230.0.
        double voltage = voltageValue * 0.1d;
        reader.notifyChange("input_voltage", voltage, null);
      }
    }
    if (length >= 14) {
      long outputPower = Utils.readUnsigned(data, 10, 1);
      if (outputPower < 254) {
        double powerValue = outputPower;
        // A raw percentage becomes a fraction: 85 gives 0.85.
        double powerPercent = powerValue / 100.0d;
        reader.notifyChange("output_power_p", powerPercent, null);
      }
    }
    if (length >= 27) {
      long temperature = Utils.readUnsigned(data, 23, 1);
      if (temperature > 0 && temperature < 254) {
        // Raw 0 is skipped; otherwise the value is shifted by 60, so raw 85 gives 25.
        reader.notifyChange("temperature", (double) (temperature - 60), null);
      }
    }
    if (length >= 28) {
      long outputCurrent = Utils.readUnsigned(data, 24, 1);
      if (outputCurrent < 254) {
        double currentValue = outputCurrent;
        double currentPercent = currentValue / 100.0d;
        reader.notifyChange("output_current_p", currentPercent, null);
      }
    }
    // Runs even when some readings were skipped.
    reader.countFailures(false, 4, length, 15, 6, data);
  }
}
