/*
 * A bridge on the local network that is bound to at most one network at a time. setNetwork moves
 * the bridge's HueGateway into the new network's gateway slot 1, takes it out of the old network's
 * slot, and empties the device list. refresh sends a GET for the lights on the calling thread,
 * with this object as both response and error callback. onResponse then matches each numeric light
 * id to a HueDevice, creating one when none exists, links it to the network unit with that id and
 * applies the light's state. The devices list is shared with HueGateway, and every use locks on
 * the list.
 */
package app.hue;

import veldenia.ambi.gateway.hue.HueConnector;

import app.cloud.callback.ErrorCallback;
import app.cloud.callback.HttpRequest;
import app.cloud.callback.ResponseCallback;
import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * A bridge found on the local network. Bound to a network, it is that network's hue transport,
 * and refresh() reads its lights into the network's units.
 */
public class HueBridge implements ResponseCallback, ErrorCallback {

    public final HueConnector connector;
    public final String macAddress;
    public final String baseUrl;
    public Network network;
    public final List<HueDevice> devices = new ArrayList<>();

    public HueBridge(HueConnector connector, String macAddress, String baseUrl) {
        this.connector = connector;
        this.macAddress = macAddress;
        this.baseUrl = baseUrl;
    }

    /**
     * Moves the bridge to another network, or to none: the old network loses its hue transport
     * and the new one gets it.
     */
    public void setNetwork(Network network) {
        // Setting the same network again does nothing, so the transport is not rebuilt.
        if (this.network == network) {
            return;
        }
        if (this.network != null) {
            this.network.gateway.setListener(1, null);
        }
        this.network = network;
        synchronized (devices) {
            // The devices are dropped because they are linked to units of the old network.
            devices.clear();
        }
        if (network != null) {
            // The gateway is created after the field is set, because HueGateway's constructor
            // reads bridge.network.
            network.gateway.setListener(1, new HueGateway(this));
        }
    }

    public void disconnect() {
        setNetwork(null);
    }

    public HueDevice findDevice(Unit unit) {
        synchronized (devices) {
            for (HueDevice device : devices) {
                if (device.unit == unit) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Reads the lights on the calling thread (HueRefreshTask's timer); each light goes to the
     * network's unit with its id.
     */
    public void refresh() {
        // The network is read once into a local, so that a concurrent setNetwork cannot change it
        // partway through the call.
        Network network = this.network;
        if (network != null && network.apiUser != null) {
            try {
                // baseUrl is joined without a separator, so it must end in a slash for the path to
                // become .../api/<apiUser>/lights.
                HttpRequest request = new HttpRequest(new URL(baseUrl + "api/" + network.apiUser + "/lights"), null);
                request.method = "GET";
                request.responseCallback = this;
                request.errorCallback = this;
                request.run();
            } catch (Exception e) {
                CasaLog.error(this + " refresh " + e, e);
            }
        }
    }

    @Override
    public void onResponse(int status, Object data) {
        Network network = this.network;
        if (!(data instanceof JSONObject) || network == null) {
            return;
        }
        JSONObject lights = (JSONObject) data;
        Iterator<String> keys = lights.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject light = lights.optJSONObject(key);
            int id;
            try {
                id = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                // Keys that are not integers cannot name a unit, so they are skipped.
                continue;
            }
            if (light == null) {
                continue;
            }
            HueDevice device = null;
            synchronized (devices) {
                // A device is added only when no device has the id, so at most one matches.
                for (HueDevice d : devices) {
                    if (d.id == id) {
                        device = d;
                    }
                }
                if (device == null) {
                    device = new HueDevice(this, id);
                    devices.add(device);
                }
            }
            // The unit is linked again on every response, so a unit added to the network later is
            // picked up. This step and applyState run outside the lock.
            device.unit = network.getUnit(id);
            device.applyState(light);
        }
    }

    @Override
    public void onError(int status, String error) {
        // Failures are only logged, and the devices keep their last state.
        CasaLog.info(this + " refresh failed " + status + " " + error);
    }

    @Override
    public String toString() {
        return "HueBridge(" + macAddress + " at " + baseUrl + ")";
    }
}
