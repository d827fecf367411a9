/*
 * Opens the application's preferences file, which is named after Casa's simple class name.
 */
package app.provider;

import veldenia.ambi.CasaApplication;
import veldenia.ambi.ui.Casa;

import java.util.Objects;
import javax.inject.Provider;

public final class SharedPreferencesProvider implements Provider {
  public final Provider<CasaApplication> applicationProvider;

  public SharedPreferencesProvider(Provider<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    // Mode 0 is Context.MODE_PRIVATE. Calls with the same name reach the same preferences, so
    // every injection site shares this data.
    return Objects.requireNonNull(
        applicationProvider.get().getSharedPreferences(Casa.class.getSimpleName(), 0), "Cannot return null from a non-@Nullable @Provides method");
  }
}
