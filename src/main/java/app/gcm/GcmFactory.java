package app.gcm;

import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import f.o.f_2;

import app.util.DocumentDirectoryProvider;

/**
 * Builds a new Gcm on each get() call and resolves all four providers at that moment; nothing is
 * cached here.
 */
public final class GcmFactory implements k.a.a {
    public final k.a.a<Casa> casaProvider;
    public final k.a.a<DocumentDirectoryProvider> clientProvider;
    public final k.a.a<Domain> domainProvider;
    public final k.a.a<f_2> preferencesProvider;

    @Override
    public Object get() {
        // Arguments go in the Gcm constructor order: preferences, casa, domain, client.
        return new Gcm(this.preferencesProvider.get(), this.casaProvider.get(), this.domainProvider.get(), this.clientProvider.get());
    }

    public GcmFactory(k.a.a<f_2> preferencesProvider, k.a.a<Casa> casaProvider, k.a.a<Domain> domainProvider, k.a.a<DocumentDirectoryProvider> clientProvider) {
        this.preferencesProvider = preferencesProvider;
        this.casaProvider = casaProvider;
        this.domainProvider = domainProvider;
        this.clientProvider = clientProvider;
    }
}
