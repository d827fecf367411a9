/*
 * Supplies a new CloudConnector on every get call, built from one value pulled from each of five
 * injected providers. Because it implements the raw Provider type, get returns Object and callers
 * must cast the result.
 */
package app.cloud.callback;

import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import javax.inject.Provider;
import androidx.lifecycle.Lifecycle;

public final class CloudConnectorFactory implements Provider {
    public final Provider<Lifecycle> connectorProvider;

    public final Provider<Casa> casiProvider;

    public final Provider<BluetoothAdapter> bluetoothProvider;

    public final Provider<ConnectivityManager> connectivityProvider;

    public final Provider<Domain> domainProvider;

    public CloudConnectorFactory(Provider<Lifecycle> connectorProvider, Provider<Casa> casiProvider, Provider<BluetoothAdapter> bluetoothProvider, Provider<ConnectivityManager> connectivityProvider, Provider<Domain> domainProvider) {
        this.connectorProvider = connectorProvider;
        this.casiProvider = casiProvider;
        this.bluetoothProvider = bluetoothProvider;
        this.connectivityProvider = connectivityProvider;
        this.domainProvider = domainProvider;
    }

    @Override
    public Object get() {
        // Each provider is queried anew on every call, in the order CloudConnector's constructor
        // takes them: Lifecycle, Casa, BluetoothAdapter, ConnectivityManager, Domain.
        return new CloudConnector(connectorProvider.get(), casiProvider.get(), bluetoothProvider.get(), connectivityProvider.get(), domainProvider.get());
    }
}
