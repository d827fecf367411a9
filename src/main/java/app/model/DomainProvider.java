/*
 * Injection provider that builds a new Domain on every get call, taking one value from each of the
 * four injected providers: lifecycle, Casa, document directory and event dispatcher.
 */
package app.model;

import app.util.DocumentDirectoryProvider;
import veldenia.ambi.model.Domain;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import javax.inject.Provider;
import androidx.lifecycle.Lifecycle;

public final class DomainProvider implements Provider {
	@Override
	public Object get() {
		// Nothing is cached here, so two calls give two separate Domain objects.
		return new Domain(this.appProvider.get(), this.casaProvider.get(), this.directoryProvider.get(), this.dispatcherProvider.get());
	}

	public DomainProvider(Provider<Lifecycle> appProvider, Provider<Casa> casaProvider, Provider<DocumentDirectoryProvider> directoryProvider, Provider<EventDispatcher> dispatcherProvider) {
		super();
		this.appProvider = appProvider;
		this.casaProvider = casaProvider;
		this.directoryProvider = directoryProvider;
		this.dispatcherProvider = dispatcherProvider;
	}

	public final Provider<Lifecycle> appProvider;
	public final Provider<Casa> casaProvider;
	public final Provider<DocumentDirectoryProvider> directoryProvider;
	public final Provider<EventDispatcher> dispatcherProvider;
}
