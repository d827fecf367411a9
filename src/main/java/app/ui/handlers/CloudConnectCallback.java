package app.ui.handlers;

import app.cloud.callback.AttachNetworkTask;
import app.cloud.callback.ResultCode;
import app.model.Network;
import app.model.SceneChangeListener;
import app.model.Site;
import veldenia.ambi.gateway.cloud.CloudConnector;

import java.util.Objects;

public final class CloudConnectCallback implements SceneChangeListener {
    public final PageHost owner;

    public CloudConnectCallback(PageHost pageHost) {
        this.owner = pageHost;
    }

    @Override
    public final void onChange(Network network) {
        PageHost pageHost = this.owner;
        Objects.requireNonNull(pageHost);
        CloudConnector connector = network.scene.connector;
        Site site = pageHost.site;
        UiThreadResultHandler uiThreadResultHandler = new UiThreadResultHandler(pageHost);
        Objects.requireNonNull(connector);
        // Without a gateway, a transport or a site, the handler gets ResultFailed at once and no
        // connect is attempted. The caller is answered on every path.
        if (network.gateway == null || connector.manager.transport == null || site == null) {
            uiThreadResultHandler.onResult(ResultCode.ResultFailed, null);
        } else {
            connector.connect(new AttachNetworkTask(connector, network, site, uiThreadResultHandler));
        }
    }
}
