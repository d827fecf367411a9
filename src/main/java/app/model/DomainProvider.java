package app.model;

import app.util.DocumentDirectoryProvider;
import veldenia.ambi.model.Domain;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;

/**
 * Builds a new Domain on every get call, pulling each dependency from its provider at that moment.
 */
public final class DomainProvider implements k.a.a {
	@Override
	public Object get() {
		return new Domain(this.appProvider.get(), this.casaProvider.get(), this.directoryProvider.get(), this.dispatcherProvider.get());
	}

	public DomainProvider(k.a.a<f.o.f_2> appProvider, k.a.a<Casa> casaProvider, k.a.a<DocumentDirectoryProvider> directoryProvider, k.a.a<EventDispatcher> dispatcherProvider) {
		super();
		this.appProvider = appProvider;
		this.casaProvider = casaProvider;
		this.directoryProvider = directoryProvider;
		this.dispatcherProvider = dispatcherProvider;
	}

	public final k.a.a<f.o.f_2> appProvider;
	public final k.a.a<Casa> casaProvider;
	public final k.a.a<DocumentDirectoryProvider> directoryProvider;
	public final k.a.a<EventDispatcher> dispatcherProvider;
}
