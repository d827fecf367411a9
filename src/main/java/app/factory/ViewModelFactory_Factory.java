/*
 * Supplies ViewModelFactory instances, built from the provider map fetched at each call.
 */
package app.factory;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactory_Factory implements Provider {
    public final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> factoryProvider;

    public ViewModelFactory_Factory(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> factoryProvider) {
        this.factoryProvider = factoryProvider;
    }

    @Override
    public Object get() {
        // A new factory is created on every get, and the map is read from factoryProvider every
        // time.
        return new ViewModelFactory(factoryProvider.get());
    }
}
