/*
 * Exposes the Bluetooth adapter of the injected BluetoothManager.
 */
package app.provider;

import android.bluetooth.BluetoothManager;
import javax.inject.Provider;

public final class BluetoothAdapterProvider implements Provider {
  public final Provider<BluetoothManager> bluetoothManagerProvider;

  public BluetoothAdapterProvider(Provider<BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public Object get() {
    // There is no null check: getAdapter returns null on devices without Bluetooth, and that null
    // is passed on.
    return bluetoothManagerProvider.get().getAdapter();
  }
}
