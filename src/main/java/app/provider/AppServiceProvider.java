/*
 * Hands out the Config held in the application's appService field.
 */
package app.provider;

import com.typesafe.config.Config;

import veldenia.ambi.CasaApplication;

import java.util.Objects;
import javax.inject.Provider;

public final class AppServiceProvider implements Provider {
  public final Provider<CasaApplication> applicationProvider;

  public AppServiceProvider(Provider<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    Config appService = applicationProvider.get().appService;
    // A null field fails here with a NullPointerException at injection time, instead of reaching
    // consumers.
    return Objects.requireNonNull(
        appService, "Cannot return null from a non-@Nullable @Provides method");
  }
}
