package app.provider;

import veldenia.ambi.CasaApplication;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class SharedPreferencesProvider implements k.a.a {
  public final k.a.a<CasaApplication> applicationProvider;

  public SharedPreferencesProvider(k.a.a<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    return Objects.requireNonNull(
        applicationProvider.get().getSharedPreferences(Casa.class.getSimpleName(), 0), "Cannot return null from a non-@Nullable @Provides method");
  }
}
