package app.provider;

import android.bluetooth.BluetoothManager;

public final class BluetoothAdapterProvider implements k.a.a {
  public final k.a.a<BluetoothManager> bluetoothManagerProvider;

  public BluetoothAdapterProvider(k.a.a<BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public Object get() {
    return bluetoothManagerProvider.get().getAdapter();
  }
}
