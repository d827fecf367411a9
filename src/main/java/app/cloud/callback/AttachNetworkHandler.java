/*
 * Handles the cloud's reply to attaching a network to a site, and acts only when the reply is an
 * Integer. The Integer becomes the network's cloud id. The network then gets an admin access entry
 * in the user's network list, and network and site are linked both ways if the site does not hold
 * it yet. Any other reply produces no callback at all.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessControl;
import app.model.ModelEvent;
import app.model.AccessRole;
import app.model.Network;
import app.model.Site;

public final class AttachNetworkHandler implements ResponseCallback {
    public final CloudConnector cloudConnector;
    public final Network network;
    public final Site site;
    public final ResultCallback callback;

    @Override
    public final void onResponse(int status, Object response) {
        CloudConnector cloudConnector = this.cloudConnector;
        Network network = this.network;
        Site site = this.site;
        ResultCallback resultCallback = this.callback;
        // A reply that is not an Integer skips everything, so the caller's callback is never
        // called.
        if (response instanceof Integer) {
            network.cloudId = ((Integer) response).intValue();
            // The new access entry always carries RoleAdmin, and its extension points back at the
            // network object itself.
            AccessControl accessControl = new AccessControl(network.id, network.name, AccessRole.RoleAdmin);
            accessControl.extension = network;
            cloudConnector.domain.user.networks.add(accessControl);
            // The contains check stops the network being added to the site twice; the id refresh
            // and the UI event happen only when the list really changed.
            if (!site.networks.contains(network)) {
                network.setSite(site, true);
                site.networks.add(network);
                site.refreshIds();
                site.domain.dispatchToUi(ModelEvent.networkWasChanged, network);
            }
            // ResultOk is reported whether or not the site was changed.
            if (resultCallback != null) {
                resultCallback.onResult(ResultCode.ResultOk, null);
            }
        }
    }

    public AttachNetworkHandler(CloudConnector cloudConnector, Network network, Site site, ResultCallback callback) {
        this.cloudConnector = cloudConnector;
        this.network = network;
        this.site = site;
        this.callback = callback;
    }
}
