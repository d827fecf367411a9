package app.factory;

import f.o.w;

import java.util.Map;

public final class ViewModelFactory_Factory implements k.a.a {
    public final k.a.a<Map<Class<? extends w>, k.a.a<w>>> factoryProvider;

    public ViewModelFactory_Factory(k.a.a<Map<Class<? extends w>, k.a.a<w>>> factoryProvider) {
        this.factoryProvider = factoryProvider;
    }

    @Override
    public Object get() {
        return new ViewModelFactory(factoryProvider.get());
    }
}
