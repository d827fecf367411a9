/*
 * On an Integer reply, it stores the cloud id and detaches the network from its site. The network
 * is removed from the site's list, the site ids are refreshed, the site link is cleared and the UI
 * is told. It then reports ResultOk. A reply that is not an Integer produces no callback.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.ModelEvent;
import app.model.Network;
import app.model.Site;

public final class RemoveNetworkHandler implements ResponseCallback {
    public final Network network;
    public final ResultCallback callback;

    @Override
    public final void onResponse(int status, Object response) {
        int state = CloudConnector.DEFAULT_TIMEOUT;
        if (response instanceof Integer) {
            this.network.cloudId = ((Integer) response).intValue();
            Network network = this.network;
            ResultCallback resultCallback = this.callback;
            // The site is held in a local variable because setSite(null) clears the network's
            // link, and the dispatch below still needs the site's domain.
            Site site = network.site;
            // A network with no site, or one missing from the site's list, skips the detach but
            // still reports ResultOk.
            if (site != null && site.networks.contains(network)) {
                site.networks.remove(network);
                site.refreshIds();
                network.setSite(null, true);
                site.domain.dispatchToUi(ModelEvent.networkWasChanged, network);
            }
            if (resultCallback != null) {
                resultCallback.onResult(ResultCode.ResultOk, null);
            }
        }
    }

    public RemoveNetworkHandler(Network network, ResultCallback resultCallback) {
        this.network = network;
        this.callback = resultCallback;
    }
}
