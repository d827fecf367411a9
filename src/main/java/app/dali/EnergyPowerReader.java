/*
 * Decodes a 12-byte reply: an exponent byte, a 6-byte energy count, another exponent byte and a
 * 4-byte power value. Each value is scaled by ten to its exponent and reported unless it is at the
 * top two codes for its width.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.Utils;

public final class EnergyPowerReader implements DaliRequest.DataListener {
  public final DaliDeviceReader2 reader;

  public EnergyPowerReader(DaliDeviceReader2 reader) {
    this.reader = reader;
  }

  @Override
  public final void onData(byte[] data) {
    DaliDeviceReader reader = this.reader;
    // Replies shorter than 12 bytes are ignored completely.
    if (data == null || data.length < 12) {
      return;
    }
    long energy = Utils.readUnsigned(data, 1, 6);
    long power = Utils.readUnsigned(data, 8, 4);
    // Byte 0 and byte 7 hold the decimal exponents of the two values
    double energyScale = StrictMath.pow(10.0d, data[0]);
    double powerScale = StrictMath.pow(10.0d, data[7]);
    if (energy < 281474976710654L) {
      double energyValue = energy;
      double energyTotal = energyValue * energyScale;
      reader.notifyChange("energy_total", energyTotal, null);
    }
    if (power < 4294967294L) {
      double powerValue = power;
      double outputPower = powerValue * powerScale;
      reader.notifyChange("output_power", outputPower, null);
    }
  }
}
