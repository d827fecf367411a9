package app.provider;

import android.bluetooth.BluetoothManager;

import veldenia.ambi.CasaApplication;

import java.util.Objects;

public final class BluetoothManagerProvider implements k.a.a {
  public final k.a.a<CasaApplication> applicationProvider;

  public BluetoothManagerProvider(k.a.a<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    return Objects.requireNonNull(
        (BluetoothManager) applicationProvider.get().getSystemService("bluetooth"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
