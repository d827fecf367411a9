/*
 * Builds BluetoothConnector instances for dependency injection. It holds five providers and reads
 * none of them until get() is called. Each call then asks every provider for its current value and
 * passes the five into a new connector, so each get() returns a separate connector object.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import androidx.lifecycle.Lifecycle;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import javax.inject.Provider;

/**
 * Implements the raw Provider type, so get() is declared to return Object and callers must cast
 * the result to BluetoothConnector.
 */
public final class BluetoothConnectorFactory implements Provider {

    public final Provider<Lifecycle> context;

    public final Provider<Casa> casa;

    public final Provider<LocationManager> locationManager;

    public final Provider<BluetoothAdapter> bluetoothAdapter;

    public final Provider<Domain> domain;

    public BluetoothConnectorFactory(Provider<Lifecycle> contextProvider, Provider<Casa> casaProvider, Provider<LocationManager> locationManagerProvider, Provider<BluetoothAdapter> bluetoothAdapterProvider, Provider<Domain> domainProvider) {
        this.context = contextProvider;
        this.casa = casaProvider;
        this.locationManager = locationManagerProvider;
        this.bluetoothAdapter = bluetoothAdapterProvider;
        this.domain = domainProvider;
    }

    @Override
    public Object get() {
        // Provider values are read in constructor order: lifecycle, casa, location manager,
        // adapter, domain.
        return new BluetoothConnector(this.context.get(), this.casa.get(), this.locationManager.get(), this.bluetoothAdapter.get(), this.domain.get());
    }
}
