/*
 * Applies the cloud's answer to a bridge MAC lookup. For each returned network it finds the
 * matching local network, or adds and loads it if none exists. For an existing network it copies
 * the bridge MAC, details and network type, then links a bridge object to that network. On failure
 * or an empty list, the discovered bridge is unlinked if it has no network or one of unknown type.
 * forceLookup is cleared on every result.
 */
package app.hue;

import veldenia.ambi.gateway.hue.HueConnector;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.Network;
import app.model.NetworkType;

import java.util.Iterator;
import java.util.List;

public final class HueLookupCallback implements ResultCallback {

    public final HueConnector connector;
    public final HueBridge device;

    public HueLookupCallback(HueConnector connector, HueBridge device) {
        this.connector = connector;
        this.device = device;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object object) {
        HueBridge hueBridge;
        Network gateway2;
        List<Network> userNetworks = null;
        HueBridge result = null;
        this.connector.forceLookup = false;
        // Only ResultOk with a non-empty list counts as success; anything else takes the fallback
        // path at the end.
        if (resultCode == ResultCode.ResultOk && (object instanceof List) && !((List<Network>) object).isEmpty()) {
            userNetworks = (List<Network>) object;
            for (Network gateway : userNetworks) {
                // Lock order is the domain's networks, then bridges.
                synchronized (this.connector.domain.networks) {
                    gateway2 = this.connector.domain.findNetwork(gateway.id);
                    if (gateway2 != null) {
                        synchronized (this.connector.bridges) {
                            // Finds a bridge already bound to this exact network object; hueBridge
                            // ends up null when there is none.
                            Iterator it = this.connector.getBridges().iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    hueBridge = null;
                                    break;
                                }
                                hueBridge = (HueBridge) it.next();
                                if (hueBridge.network == gateway2) {
                                    break;
                                }
                            }
                        }
                    } else {
                        hueBridge = null;
                    }
                    // The first network takes its already-bound bridge or the discovered one. A
                    // later network keeps its bound bridge, or else gets a fresh copy of the
                    // discovered bridge registered with the connector, so one bridge object is not
                    // moved from network to network.
                    if (result == null) {
                        result = hueBridge != null ? hueBridge : this.device;
                    } else if (hueBridge != null) {
                        result = hueBridge;
                    } else {
                        result = new HueBridge(this.connector, this.device.macAddress, this.device.baseUrl);
                        synchronized (this.connector.bridges) {
                            this.connector.bridges.add(result);
                        }
                    }
                    if (gateway2 != null) {
                        gateway2.setBridgeMac(gateway.bridgeMac);
                        gateway2.details = gateway.details;
                        gateway2.setNetworkType(gateway.networkType);
                    } else {
                        // An unknown network is added to the domain and starts loading, then
                        // serves as the target for the bridge link.
                        this.connector.domain.addNetwork(gateway);
                        gateway.retryLoad(null);
                        gateway2 = gateway;
                    }
                }
                // The session is cleared outside the networks lock, before the bridge is linked to
                // the network.
                gateway2.setSession(null);
                result.setNetwork(gateway2);
            }
            return;
        }
        gateway2 = this.device.network;
        // Fallback path: the bridge keeps its network only if it has one of a known type.
        if (gateway2 == null || gateway2.networkType == NetworkType.NetworkTypeUnknown) {
            this.device.setNetwork(null);
        }
    }

} // class
