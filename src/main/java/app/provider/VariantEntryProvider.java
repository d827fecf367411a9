/*
 * Builds the VariantEntry for one fixed variant key, using the injected registry.
 */
package app.provider;

import app.model.VariantRegistry;
import javax.inject.Provider;

public final class VariantEntryProvider implements Provider {
  public final Provider<VariantRegistry> deviceProvider;

  public VariantEntryProvider(Provider<VariantRegistry> deviceProvider) {
    this.deviceProvider = deviceProvider;
  }

  @Override
  public Object get() {
    VariantRegistry registry = deviceProvider.get();
    // The key comes from a fixed string, so this provider always targets the same variant. Because
    // the check uses containsKey, a key that is present but mapped to null yields a null config
    // rather than defaultConfig.
    VariantRegistry.VariantKey key = VariantRegistry.fromKey("Tridonic");
    // Fall back to the default configuration when the key has no entry
    return new VariantRegistry.VariantEntry(key, !registry.configs.containsKey(key) ? registry.defaultConfig : registry.configs.get(key));
  }
}
