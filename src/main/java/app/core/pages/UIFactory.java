/*
 * Supplies a new UI on every get() call, built from ten injected providers. The providers are
 * stored when the factory is created and are only asked for their values inside get(). Each UI
 * therefore receives whatever the providers return at the moment it is built.
 */
package app.core.pages;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.analytics.Tracker;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

import javax.inject.Provider;

/**
 * Builds the UI from the graph's providers.
 */
public final class UIFactory implements Provider {
    /**
     * Providers are held rather than resolved, so creating the factory builds none of the UI's
     * dependencies.
     */
    public final Provider<Lifecycle> lifecycleProvider;
    public final Provider<Casa> casaProvider;
    public final Provider<FragmentManager> fragmentManagerProvider;
    public final Provider<SharedPreferences> preferencesProvider;
    public final Provider<Gcm> gcmProvider;
    public final Provider<Domain> domainProvider;
    public final Provider<CloudConnector> cloudConnectorProvider;
    public final Provider<BluetoothConnector> bluetoothConnectorProvider;
    public final Provider<HueConnector> hueConnectorProvider;
    public final Provider<Tracker> trackerProvider;

    /**
     * The arguments arrive in the same order as the fields, and that is also the order in which
     * get() passes them on to the UI constructor.
     */
    public UIFactory(Provider<Lifecycle> lifecycleProvider, Provider<Casa> casaProvider, Provider<FragmentManager> fragmentManagerProvider,
            Provider<SharedPreferences> preferencesProvider, Provider<Gcm> gcmProvider, Provider<Domain> domainProvider,
            Provider<CloudConnector> cloudConnectorProvider, Provider<BluetoothConnector> bluetoothConnectorProvider,
            Provider<HueConnector> hueConnectorProvider, Provider<Tracker> trackerProvider) {
        this.lifecycleProvider = lifecycleProvider;
        this.casaProvider = casaProvider;
        this.fragmentManagerProvider = fragmentManagerProvider;
        this.preferencesProvider = preferencesProvider;
        this.gcmProvider = gcmProvider;
        this.domainProvider = domainProvider;
        this.cloudConnectorProvider = cloudConnectorProvider;
        this.bluetoothConnectorProvider = bluetoothConnectorProvider;
        this.hueConnectorProvider = hueConnectorProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public Object get() {
        // Every call asks every provider again and builds a fresh UI; no instance is cached here.
        // The providers are asked in the order of the UI constructor's parameters, so any change
        // to that constructor must be matched here.
        return new UI(lifecycleProvider.get(), casaProvider.get(), fragmentManagerProvider.get(), preferencesProvider.get(),
                gcmProvider.get(), domainProvider.get(), cloudConnectorProvider.get(), bluetoothConnectorProvider.get(),
                hueConnectorProvider.get(), trackerProvider.get());
    }
}
