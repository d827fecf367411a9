package app.util;

import app.model.VariantRegistry;

public final class DocumentDirectoryProviderFactory implements k.a.a {

  public final k.a.a<VariantRegistry.VariantEntry> locationProvider;

  /**
   * Each call builds a new provider from locationProvider.get().
   */
  @Override
  public Object get() {
    return new DocumentDirectoryProvider(this.locationProvider.get());
  }

  public DocumentDirectoryProviderFactory(k.a.a<VariantRegistry.VariantEntry> locationProvider) {
    super();
    this.locationProvider = locationProvider;
  }

}
