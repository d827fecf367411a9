package app.ble.gateway.core;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import f.o.f_2;
import k.a.a;

public final class BluetoothConnectorFactory implements a {

    public final a<f_2> context;

    public final a<Casa> casa;

    public final a<LocationManager> locationManager;

    public final a<BluetoothAdapter> bluetoothAdapter;

    public final a<Domain> domain;

    public BluetoothConnectorFactory(a<f_2> contextProvider, a<Casa> casaProvider, a<LocationManager> locationManagerProvider, a<BluetoothAdapter> bluetoothAdapterProvider, a<Domain> domainProvider) {
        this.context = contextProvider;
        this.casa = casaProvider;
        this.locationManager = locationManagerProvider;
        this.bluetoothAdapter = bluetoothAdapterProvider;
        this.domain = domainProvider;
    }

    @Override
    public Object get() {
        return new BluetoothConnector(this.context.get(), this.casa.get(), this.locationManager.get(), this.bluetoothAdapter.get(), this.domain.get());
    }
}
