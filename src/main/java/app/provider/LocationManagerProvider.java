package app.provider;

import android.location.LocationManager;

import veldenia.ambi.CasaApplication;

import java.util.Objects;

public final class LocationManagerProvider implements k.a.a {
  public final k.a.a<CasaApplication> applicationProvider;

  public LocationManagerProvider(k.a.a<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    return Objects.requireNonNull(
        (LocationManager) applicationProvider.get().getSystemService("location"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
