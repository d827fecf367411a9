/*
 * Supplies the support fragment manager of the injected Casa instance.
 */
package app.provider;

import veldenia.ambi.ui.Casa;

import java.util.Objects;
import javax.inject.Provider;

public final class FragmentManagerProvider implements Provider {
  public final Provider<Casa> casaProvider;

  public FragmentManagerProvider(Provider<Casa> casaProvider) {
    this.casaProvider = casaProvider;
  }

  @Override
  public Object get() {
    // A null manager is turned into a NullPointerException rather than being injected.
    return Objects.requireNonNull(
        casaProvider.get().getSupportFragmentManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
