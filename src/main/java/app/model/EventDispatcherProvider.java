/*
 * Injection provider that builds a new EventDispatcher on each get call. It pulls the lifecycle
 * and the Casa instance from their own providers at that moment, not at construction.
 */
package app.model;

import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import javax.inject.Provider;
import androidx.lifecycle.Lifecycle;

public final class EventDispatcherProvider implements Provider {
    public final Provider<Lifecycle> contextProvider;
    public final Provider<Casa> casaProvider;

    @Override
    public Object get() {
        return new EventDispatcher(this.contextProvider.get(), this.casaProvider.get());
    }

    public EventDispatcherProvider(Provider<Lifecycle> contextProvider, Provider<Casa> casaProvider) {
        this.contextProvider = contextProvider;
        this.casaProvider = casaProvider;
    }
}
