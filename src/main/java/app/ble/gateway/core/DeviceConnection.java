package app.ble.gateway.core;

public class DeviceConnection {
}
