/*
 * Handles a bridge discovery response. Each JSON entry with a usable IP and MAC becomes a
 * HueBridge registered with the connector, unless one with that MAC is already known. The new
 * bridge is attached to every local network stored under that MAC, with a separate bridge object
 * for each further network. When no network matches, or a lookup is forced, the cloud is asked to
 * resolve networks for the MAC, and HueLookupCallback handles the answer.
 */
package app.hue;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.model.Domain;

import app.cloud.callback.NetworkListCallback2;
import app.cloud.callback.ResponseCallback;
import app.log.format.LogMessages;
import app.model.Network;
import app.util.CasaLog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HueDiscoveryCallback implements ResponseCallback {

    public final HueConnector connector;

    public HueDiscoveryCallback(HueConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void onResponse(int status, Object object) {
        String id;
        HueConnector connector = this.connector;
        // discoveryTime is reset on every response, whatever its shape, just as the error callback
        // resets it.
        connector.discoveryTime = 0L;
        if (object instanceof JSONArray) {
            JSONArray array = (JSONArray) object;
            entries:
            for (int i = 0; i < array.length(); i++) {
                JSONObject bridge = array.optJSONObject(i);
                if (bridge != null) {
                    HueBridge device = null;
                    // The variable named length holds the bridge id string.
                    String length = bridge.optString("id", null);
                    String bridgeIP = bridge.optString("internalipaddress", null);
                    String macAddress = bridge.optString("macaddress", null);
                    if (bridgeIP != null && !bridgeIP.isEmpty()) {
                        id = "http://" + bridgeIP + "/";
                    } else {
                        id = null;
                    }
                    if (macAddress != null && !macAddress.isEmpty()) {
                        // Colons are stripped so that MACs compare as plain hex, for example
                        // "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                        macAddress = macAddress.replace(":", "");

                    } else {
                        macAddress = null;
                    }
                    if (macAddress == null && length != null && length.length() == 16) {
                        // Without a MAC, a 16-character id supplies one by keeping its first 6 and
                        // last 6 characters and dropping characters 6 to 9. For example,
                        // "aabbccfffe112233" gives "aabbcc112233".
                        macAddress = length.substring(0, 6) + length.substring(10);
                    }
                    if (macAddress != null && id != null) {
                        HueBridge device2 = new HueBridge(connector, macAddress, id);
                        // The duplicate check and the insert run in one block under the bridges
                        // lock, so another block that locks the list cannot add the same MAC
                        // between the two steps.
                        synchronized (connector.bridges) {
                            Iterator it = connector.bridges.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    connector.bridges.add(device2);
                                    break;
                                }
                                if (((HueBridge)it.next()).macAddress.equals(device2.macAddress)) {
                                    // bridge is already known, skip it
                                    continue entries;
                                }
                            }
                        }
                        List<Network> networks = connector.domain.findNetworksByMac(device2.macAddress);
                        if (!networks.isEmpty()) {
                            for (Network gateway : networks) {
                                // The first matching network reuses device2. Each further network
                                // gets its own HueBridge with the same MAC and URL, so every
                                // network ends up with a separate bridge object.
                                if (device == null) {
                                    device = device2;
                                } else {
                                    device = new HueBridge(connector, device2.macAddress, device2.baseUrl);
                                    synchronized (connector.bridges) {
                                        connector.bridges.add(device);
                                    }
                                }
                                device.setNetwork(gateway);
                            }
                        }
                        CasaLog.info(connector + "found " + device2.macAddress + " at " + device2.baseUrl + " force=" + connector.forceLookup + " size=" + networks.size());
                        // A cloud lookup runs when no local network matched, or when forceLookup
                        // is set. HueLookupCallback clears forceLookup once the result arrives.
                        if (networks.isEmpty() || connector.forceLookup) {
                            Domain domain = connector.domain;
                            String macAddress2 = device2.macAddress;
                            HueLookupCallback hueLookupCallback = new HueLookupCallback(connector, device2);
                            CloudConnector cloudConnector = domain.cloud;
                            cloudConnector.lookupPending = true;
                            String concat = LogMessages.concat("network/macs/", macAddress2);
                            // The request is a GET on network/macs/<mac> that expects a JSON
                            // array. NetworkListCallback2 converts the array before
                            // HueLookupCallback receives it.
                            cloudConnector.request(concat, LogMessages.concat3("resolveNetworkByMAC ", concat, ": "), null, false, "GET", null, CloudConnector.ResponseType.JsonArray, new NetworkListCallback2(cloudConnector, hueLookupCallback));
                        }
                    }
                }
            }
        }
    }

} // class
