/*
 * Turns a cloud reply into a preview network. On ResultOk with a JSON object, it creates a network
 * in the domain, loads the JSON if the object has any keys, marks the network as a demo at full
 * level and gives it a title. It then starts the preview against the given network with a
 * UnitSelectCallback for the page. Other result codes and a null object are ignored.
 */
package app.ui.handlers;

import android.text.TextUtils;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.demo.DemoNetwork;
import app.model.Network;
import app.model.NetworkType;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Objects;

import org.json.JSONObject;

public final class NetworkPreviewLoader implements ResultCallback {
    public final NetworkHistoryPage page;
    public final Network network;

    @Override
    public final void onResult(ResultCode resultcode, Object obj){
        NetworkHistoryPage restorepage = this.page;
        Network network = this.network;
        Objects.requireNonNull(restorepage);
        if (resultcode == ResultCode.ResultOk){
            JSONObject jsonobj = (JSONObject)obj;
            Network net = null;
            Domain dom = Casa.instance.domain;
            Objects.requireNonNull(dom);
            if (jsonobj != null){
                net = dom.createNetwork();
                // An empty object {} still yields a network, keeping whatever values createNetwork
                // gave it.
                if (jsonobj.length() > 0) {
                    net.loadJson(jsonobj);
                }
                net.setNetworkType(NetworkType.NetworkTypeDemo);
                // Listener slot 2 of the gateway gets a DemoNetwork bound to the new network.
                net.gateway.setListener(2, new DemoNetwork(net));
                net.setLevel(1.0f);
                // An empty or null name uses the default preview title. Otherwise the name is
                // formatted into network_preview_title.
                net.name = (TextUtils.isEmpty(net.name) ? net.domain.casa.getString(R.string.network_preview_default_title) :  net.domain.casa.getString(R.string.network_preview_title, net.name));
            }
            if (net != null){ net.startPreview(network, new UnitSelectCallback(restorepage)); }
        }
    }

    public NetworkPreviewLoader(NetworkHistoryPage restorepage, Network network){
        page = restorepage;
        this.network = network;
    }
}
