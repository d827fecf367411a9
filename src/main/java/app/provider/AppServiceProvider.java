package app.provider;

import veldenia.ambi.CasaApplication;

import java.util.Objects;

public final class AppServiceProvider implements k.a.a {
  public final k.a.a<CasaApplication> applicationProvider;

  public AppServiceProvider(k.a.a<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    i.e.a.a appService = applicationProvider.get().appService;
    return Objects.requireNonNull(
        appService, "Cannot return null from a non-@Nullable @Provides method");
  }
}
