/*
 * Injection provider that builds a new DeviceRootFragment on each get() call. It takes a
 * ViewModelFactory from the injected provider each time, despite that field's name.
 */
package h.a.i.h.a.drag;

import veldenia.ambi.ui.main.devices.view.DeviceRootFragment;

import app.factory.ViewModelFactory;
import javax.inject.Provider;

public final class DeviceRootFragmentFactory implements Provider {

  public final Provider<ViewModelFactory> fragmentProvider;

  @Override
  public Object get() {
    return new DeviceRootFragment(fragmentProvider.get());
  }

  public DeviceRootFragmentFactory(Provider<ViewModelFactory> fragmentProvider) {
    super();
    this.fragmentProvider = fragmentProvider;
  }
}
