/*
 * Looks up the system location manager through the application context.
 */
package app.provider;

import android.location.LocationManager;

import veldenia.ambi.CasaApplication;

import java.util.Objects;
import javax.inject.Provider;

public final class LocationManagerProvider implements Provider {
  public final Provider<CasaApplication> applicationProvider;

  public LocationManagerProvider(Provider<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    // The string "location" is the Context.LOCATION_SERVICE name. A null lookup result becomes a
    // NullPointerException with the given message.
    return Objects.requireNonNull(
        (LocationManager) applicationProvider.get().getSystemService("location"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
