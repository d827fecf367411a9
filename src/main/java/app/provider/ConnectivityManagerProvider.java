package app.provider;

import android.net.ConnectivityManager;

import veldenia.ambi.CasaApplication;

import java.util.Objects;

public final class ConnectivityManagerProvider implements k.a.a {
  public final k.a.a<CasaApplication> applicationProvider;

  public ConnectivityManagerProvider(k.a.a<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    return Objects.requireNonNull(
        (ConnectivityManager) applicationProvider.get().getSystemService("connectivity"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
