/*
 * Timer task that, on each tick while the domain still has a timer and is not stopped, walks every
 * network. For each one it calls the gateway's onConnect, then either retries loading or
 * reconnects, then ticks the bus process if one exists.
 */
package app.model;

import app.dali.BusProcess;
import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.TimerTask;

public class DomainUpdateTask extends TimerTask {
    public DomainUpdateTask(Domain domain) {
        this.domain = domain;
    }

    @Override
    public void run() {
        if (this.domain.timer != null && !this.domain.stopped) {
            final ArrayList<Network> networks = (ArrayList<Network>) (ArrayList) this.domain.getNetworks();
            final int count = networks.size();
            for (int i = 0; i < count; ++i) {
                final Network n = networks.get(i);
                n.gateway.onConnect();
                // A loading network whose load has not timed out is retried and not reconnected on
                // this tick. A reconnectTime of 0 or less means no reconnect is planned.
                if (n.status == NetworkStatus.NetworkStatusLoading &&
                        !n.loadTimedOut()) {
                    n.retryLoad(null);
                } else if (n.reconnectTime > 0 && System.currentTimeMillis() >= n.reconnectTime) {
                    n.reconnect(null);
                }
                BusProcess process = n.busProcess;
                if (process != null)
                    process.tick();
            }
        }
    }

    public final Domain domain;
}
