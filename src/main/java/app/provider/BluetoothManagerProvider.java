/*
 * Looks up the system Bluetooth manager through the application context.
 */
package app.provider;

import android.bluetooth.BluetoothManager;

import veldenia.ambi.CasaApplication;

import java.util.Objects;
import javax.inject.Provider;

public final class BluetoothManagerProvider implements Provider {
  public final Provider<CasaApplication> applicationProvider;

  public BluetoothManagerProvider(Provider<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    // The string "bluetooth" is the Context.BLUETOOTH_SERVICE name. A null lookup result becomes a
    // NullPointerException carrying the message below.
    return Objects.requireNonNull(
        (BluetoothManager) applicationProvider.get().getSystemService("bluetooth"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
