/*
 * Injection provider that builds a new DocumentDirectoryProvider on each get() call. It asks
 * locationProvider for the variant entry again every time rather than caching it.
 */
package app.util;

import app.model.VariantRegistry;
import javax.inject.Provider;

public final class DocumentDirectoryProviderFactory implements Provider {

  public final Provider<VariantRegistry.VariantEntry> locationProvider;

  @Override
  public Object get() {
    return new DocumentDirectoryProvider(this.locationProvider.get());
  }

  public DocumentDirectoryProviderFactory(Provider<VariantRegistry.VariantEntry> locationProvider) {
    super();
    this.locationProvider = locationProvider;
  }

}
