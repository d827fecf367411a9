package app.provider;

import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class LifecycleOwnerProvider implements k.a.a {
  public final k.a.a<Casa> casaProvider;

  public LifecycleOwnerProvider(k.a.a<Casa> casaProvider) {
    this.casaProvider = casaProvider;
  }

  @Override
  public Object get() {
    f.o.k_2 lifecycle = casaProvider.get().l;
    return Objects.requireNonNull(
        lifecycle, "Cannot return null from a non-@Nullable @Provides method");
  }
}
