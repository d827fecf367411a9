package app.ui.handlers;

import app.cloud.callback.ResultCode;
import app.model.Network;
import app.model.SceneChangeListener;
import app.model.Site;
import veldenia.ambi.gateway.cloud.CloudConnector;

import java.util.Objects;

public final class CloudConnectCallback implements SceneChangeListener {
    public final UnitEditPage owner;

    public CloudConnectCallback(UnitEditPage pageHost) {
        this.owner = pageHost;
    }

    @Override
    public final void onChange(Network network) {
        UnitEditPage pageHost = this.owner;
        Objects.requireNonNull(pageHost);
        CloudConnector connector = network.domain.cloud;
        Site site = pageHost.site;
        UiThreadResultHandler uiThreadResultHandler = new UiThreadResultHandler(pageHost);
        Objects.requireNonNull(connector);
        // Without a cloud id or a site, the handler gets ResultFailed at once and no connect is
        // attempted. The caller is answered on every path.
        if (network.id == null || site == null) {
            uiThreadResultHandler.onResult(ResultCode.ResultFailed, null);
        } else {
            connector.attachNetwork(network, site, uiThreadResultHandler);
        }
    }
}
