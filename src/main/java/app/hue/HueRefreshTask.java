/*
 * Timer task that pairs unlinked bridges with networks, then refreshes all bridges. For each
 * bridge-based network that has a bridge MAC and no connected device, it links the first unbound
 * bridge with that MAC. It then calls refresh on every bridge. A run does nothing while the
 * refreshing flag is set or when refreshTimer is null.
 */
package app.hue;

import veldenia.ambi.gateway.hue.HueConnector;

import app.model.Network;

import java.util.Iterator;
import java.util.TimerTask;

public class HueRefreshTask extends TimerTask {

    public final HueConnector connector;

    public HueRefreshTask(HueConnector connector) {
        this.connector = connector;
    }


    // --- (Public) Runnable implementation

    @Override
    public void run() {
        HueConnector connector = this.connector;
        if (!connector.refreshing && connector.refreshTimer != null) {
            Iterator<Network> iterator = connector.domain.getNetworks().iterator();
            while (iterator.hasNext()) {
                Network gateway = iterator.next();
                String bridgeId = gateway.bridgeMac;
                if (gateway.usesBridge() && bridgeId != null && !bridgeId.isEmpty() && gateway.connection.device == null) {
                    Iterator<HueBridge> it = connector.getBridges().iterator();
                    while (it.hasNext()) {
                        HueBridge device = it.next();
                        // Only unbound bridges are candidates, so a bridge already tied to another
                        // network is never moved here.
                        if (device.network == null && device.macAddress.equals(bridgeId)) {
                            device.setNetwork(gateway);
                            break;
                        }
                    }
                }
            }
            connector.refreshing = true;
            Iterator<HueBridge> it2 = connector.getBridges().iterator();
            while (it2.hasNext()) {
                it2.next().refresh();
            }
            connector.refreshing = false;
        }
    }

} // class
