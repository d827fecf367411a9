/*
 * Provider that builds a new HueConnector on every get call. Each call pulls a lifecycle, a domain
 * and a variant entry from the three injected providers at that moment. Because it implements the
 * raw Provider type, callers receive an Object and must cast it themselves.
 */
package app.hue;

import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.model.Domain;

import app.model.VariantRegistry;

import androidx.lifecycle.Lifecycle;

import javax.inject.Provider;

public final class HueConnectorFactory implements Provider {

    public final Provider<Lifecycle> contextProvider;
    public final Provider<Domain> domainProvider;
    public final Provider<VariantRegistry.VariantEntry> configurationProvider;

    public HueConnectorFactory(Provider<Lifecycle> contextProvider, Provider<Domain> domainProvider, Provider<VariantRegistry.VariantEntry> configurationProvider) {
        this.contextProvider = contextProvider;
        this.domainProvider = domainProvider;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public Object get() {
        return new HueConnector(this.contextProvider.get(), this.domainProvider.get(), this.configurationProvider.get());
    }

} // class
