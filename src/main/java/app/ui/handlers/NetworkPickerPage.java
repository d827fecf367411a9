package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.AccessRole;
import app.model.Network;
import app.model.Site;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * Picks a network of this app to attach to a site; only those OpenNetworkFilter accepts react.
 * Opened from the Networks tab, the pick goes to its grid.
 */
public class NetworkPickerPage extends RowListPage {
    public Site site;
    /**
     * When a network is picked for a pairing: the networks offered, and where the pick goes.
     */
    public NetworkFilter networkListener;
    public PairingSelectCallback pairingCallback;

    /**
     * Picks a network for a pairing; the picker's title already reads so.
     */
    public void setTitleAndCallback(String title, PairingSelectCallback callback) {
        pairingCallback = callback;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        return super.createView(inflater, container, savedInstanceState);
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.found_selectNetwork);
    }

    @Override
    public void setupViews() {
        if (!clearRows()) {
            return;
        }
        NetworkFilter filter = networkListener != null ? networkListener : OpenNetworkFilter.INSTANCE;
        FilteredClickListener listener = new FilteredClickListener(this, filter);
        for (Network network : Casa.instance.domain.getNetworks()) {
            // Networks the filter turns down are shown dimmed.
            TextView item = addText(network.name, filter.accept(network) ? R.color.tableText : R.color.listtext);
            int padding = Utils.dp(Casa.instance, 16);
            item.setPadding(padding, padding, padding, padding);
            item.setTag(network);
            item.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() instanceof Network) {
            Network network = (Network) view.getTag();
            if (pairingCallback != null) {
                pairingCallback.onSelected(this, network);
                return;
            }
            if (parentPage instanceof UnitEditPage) {
                // the Networks tab attaches it once manager access is granted
                Utils.navigate(Casa.instance, parentPage, this);
                network.requestAccess(false, AccessRole.RoleManager, 1, new AddNetworkCallback((UnitEditPage) parentPage, network), false);
                return;
            }
            Casa.instance.cloudConnector.attachNetwork(network, site, new ResultCallback() {
                @Override
                public void onResult(ResultCode code, Object result) {
                    Casa.instance.runOnUiThread(() -> {
                        if (code == ResultCode.ResultOk) {
                            Utils.navigate(Casa.instance, parentPage, NetworkPickerPage.this);
                        } else {
                            showMessage(R.string.site_save_failed);
                        }
                    });
                }
            });
        }
    }
}
