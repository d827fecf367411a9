package h.a.i.h.a.drag;

import veldenia.ambi.ui.main.devices.view.DeviceRootFragment;

import app.main.base.model.factory.ViewModelFactory;

public final class DeviceRootFragmentFactory implements k.a.a {

  public final k.a.a<ViewModelFactory> fragmentProvider;

  /**
   * Each call builds a new DeviceRootFragment and calls fragmentProvider.get() again.
   */
  @Override
  public Object get() {
    return new DeviceRootFragment(fragmentProvider.get());
  }

  public DeviceRootFragmentFactory(k.a.a<ViewModelFactory> fragmentProvider) {
    super();
    this.fragmentProvider = fragmentProvider;
  }
}
