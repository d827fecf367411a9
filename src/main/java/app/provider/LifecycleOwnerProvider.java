/*
 * Supplies the Lifecycle of the injected Casa instance.
 */
package app.provider;

import androidx.lifecycle.Lifecycle;

import veldenia.ambi.ui.Casa;

import java.util.Objects;
import javax.inject.Provider;

public final class LifecycleOwnerProvider implements Provider {
  public final Provider<Casa> casaProvider;

  public LifecycleOwnerProvider(Provider<Casa> casaProvider) {
    this.casaProvider = casaProvider;
  }

  @Override
  public Object get() {
    // The Lifecycle object itself is returned, and a null value is rejected by requireNonNull with
    // the message below.
    Lifecycle lifecycle = casaProvider.get().getLifecycle();
    return Objects.requireNonNull(
        lifecycle, "Cannot return null from a non-@Nullable @Provides method");
  }
}
