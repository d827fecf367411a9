package app.provider;

import app.model.VariantRegistry;

public final class DeviceProfilesProvider implements k.a.a {
  public final k.a.a<i.e.a.a> graphProvider;

  public DeviceProfilesProvider(k.a.a<i.e.a.a> graphProvider) {
    this.graphProvider = graphProvider;
  }

  @Override
  public Object get() {
    i.e.a.a graph = graphProvider.get();
    return new VariantRegistry(graph);
  }
}
