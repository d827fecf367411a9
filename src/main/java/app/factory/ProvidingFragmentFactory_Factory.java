package app.factory;

import f.l.b.l_2;

import java.util.Map;

public final class ProvidingFragmentFactory_Factory implements k.a.a {
    public final k.a.a<Map<Class<? extends l_2>, k.a.a<l_2>>> delegateProvider;

    public ProvidingFragmentFactory_Factory(k.a.a<Map<Class<? extends l_2>, k.a.a<l_2>>> delegateProvider) {
        this.delegateProvider = delegateProvider;
    }

    @Override
    public Object get() {
        return new ProvidingFragmentFactory(delegateProvider.get());
    }
}
