/*
 * Builds a new Gcm each time get() is called, taking one value from each of four injected
 * providers. The constructor only stores the providers and does not call them, so nothing is
 * resolved until get(). The Gcm constructor receives the values in the order Lifecycle, Casa,
 * Domain, DocumentDirectoryProvider, which is not the order of this factory's own constructor
 * parameters.
 */
package app.gcm;

import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import app.util.DocumentDirectoryProvider;
import javax.inject.Provider;
import androidx.lifecycle.Lifecycle;

public final class GcmFactory implements Provider {
    public final Provider<Casa> casaProvider;
    public final Provider<DocumentDirectoryProvider> clientProvider;
    public final Provider<Domain> domainProvider;
    public final Provider<Lifecycle> preferencesProvider;

    @Override
    public Object get() {
        return new Gcm(this.preferencesProvider.get(), this.casaProvider.get(), this.domainProvider.get(), this.clientProvider.get());
    }

    public GcmFactory(Provider<Lifecycle> preferencesProvider, Provider<Casa> casaProvider, Provider<Domain> domainProvider, Provider<DocumentDirectoryProvider> clientProvider) {
        this.preferencesProvider = preferencesProvider;
        this.casaProvider = casaProvider;
        this.domainProvider = domainProvider;
        this.clientProvider = clientProvider;
    }
}
