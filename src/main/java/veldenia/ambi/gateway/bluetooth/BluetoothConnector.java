package veldenia.ambi.gateway.bluetooth;

public class BluetoothConnector {
}
