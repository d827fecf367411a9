package app.provider;

import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class FragmentManagerProvider implements k.a.a {
  public final k.a.a<Casa> casaProvider;

  public FragmentManagerProvider(k.a.a<Casa> casaProvider) {
    this.casaProvider = casaProvider;
  }

  @Override
  public Object get() {
    return Objects.requireNonNull(
        casaProvider.get().q(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
