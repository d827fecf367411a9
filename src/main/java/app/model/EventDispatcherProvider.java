package app.model;

import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;

/**
 * Each get builds a new EventDispatcher from the current values of both providers.
 */
public final class EventDispatcherProvider implements k.a.a {
    public final k.a.a<f.o.f_2> contextProvider;
    public final k.a.a<Casa> casaProvider;

    @Override
    public Object get() {
        return new EventDispatcher(this.contextProvider.get(), this.casaProvider.get());
    }

    public EventDispatcherProvider(k.a.a<f.o.f_2> contextProvider, k.a.a<Casa> casaProvider) {
        this.contextProvider = contextProvider;
        this.casaProvider = casaProvider;
    }
}
