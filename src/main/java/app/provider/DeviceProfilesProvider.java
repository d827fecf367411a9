/*
 * Builds a VariantRegistry from the injected Config graph.
 */
package app.provider;

import com.typesafe.config.Config;

import app.model.VariantRegistry;
import javax.inject.Provider;

public final class DeviceProfilesProvider implements Provider {
  public final Provider<Config> graphProvider;

  public DeviceProfilesProvider(Provider<Config> graphProvider) {
    this.graphProvider = graphProvider;
  }

  @Override
  public Object get() {
    Config graph = graphProvider.get();
    // A new registry is created on every call, so nothing is shared between injections here.
    return new VariantRegistry(graph);
  }
}
