/*
 * Looks up the system connectivity manager through the application context.
 */
package app.provider;

import android.net.ConnectivityManager;

import veldenia.ambi.CasaApplication;

import java.util.Objects;
import javax.inject.Provider;

public final class ConnectivityManagerProvider implements Provider {
  public final Provider<CasaApplication> applicationProvider;

  public ConnectivityManagerProvider(Provider<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    // The string "connectivity" is the Context.CONNECTIVITY_SERVICE name. A null lookup result
    // becomes a NullPointerException with the given message.
    return Objects.requireNonNull(
        (ConnectivityManager) applicationProvider.get().getSystemService("connectivity"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
