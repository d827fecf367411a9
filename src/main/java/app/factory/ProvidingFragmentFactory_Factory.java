/*
 * Supplies ProvidingFragmentFactory instances, fetching the fragment provider map from the
 * delegate at each call.
 */
package app.factory;

import androidx.fragment.app.Fragment;

import java.util.Map;

import javax.inject.Provider;

public final class ProvidingFragmentFactory_Factory implements Provider {
    public final Provider<Map<Class<? extends Fragment>, Provider<Fragment>>> delegateProvider;

    public ProvidingFragmentFactory_Factory(Provider<Map<Class<? extends Fragment>, Provider<Fragment>>> delegateProvider) {
        this.delegateProvider = delegateProvider;
    }

    @Override
    public Object get() {
        // Each get builds a new factory, and nothing here caches either the map or the result.
        return new ProvidingFragmentFactory(delegateProvider.get());
    }
}
