/*
 * Lists the networks of a site as text rows, each tagged with its Network object, and adds an
 * action-bar button that opens NetworkPickerPage for this site. A long press asks for
 * confirmation. onConfirmed then asks the cloud to remove the network and hands the result code to
 * a DeleteNetworkRunnable on the UI thread. onNetworkDeleted drops the network from site.networks
 * and removes its row. site must be set before the title or the rows are drawn, since both read it
 * without a check.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.Network;
import app.model.Site;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The networks of a site: a long press removes one from the cloud, add attaches another.
 */
public class NetworkListPage extends RowListPage implements View.OnLongClickListener {
    public Site site;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        return super.createView(inflater, container, savedInstanceState);
    }

    @Override
    public CharSequence getTitle() {
        // A site without a name shows an empty title rather than failing.
        return Utils.emptyIfNull(site.siteName);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
    }

    @Override
    public void setupViews() {
        // When clearRows reports false there are no rows to fill.
        if (!clearRows()) {
            return;
        }
        for (Network network : site.networks) {
            TextView item = addText(network.name, R.color.tableText);
            int padding = Utils.dp(Casa.instance, 16);
            item.setPadding(padding, padding, padding, padding);
            // The Network object is the tag; onConfirmed and onNetworkDeleted read it back from
            // the row.
            item.setTag(network);
            item.setOnLongClickListener(this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Utils.showDialog(Casa.instance, "deleteNetwork", -1, R.string.msg_reallyDeleteNetwork, R.string.btn_delete, new ConfirmClickListener3(this, view), R.string.btn_cancel, null);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    /**
     * The removal of the network of view is confirmed: it goes from the cloud.
     */
    public void onConfirmed(View view) {
        Network network = (Network) view.getTag();
        Casa.instance.cloudConnector.removeNetwork(network, new ResultCallback() {
            @Override
            public void onResult(ResultCode code, Object result) {
                // The cloud reply can arrive on another thread, so the result is posted to the UI
                // thread whether it succeeded or failed; the runnable receives the code and the
                // row.
                Casa.instance.runOnUiThread(new DeleteNetworkRunnable(NetworkListPage.this, code, view));
            }
        });
    }

    /**
     * The removal is through: the network leaves the list.
     */
    public void onNetworkDeleted(View view) {
        // The network is removed from the site's list by its tag object, and then its row is
        // removed from the page.
        site.networks.remove(view.getTag());
        rows.removeView(view);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() == "add") {
            // The picker gets this page as its parent, so its back button and its attach both
            // return here.
            BasePage page = BasePage.createPage(NetworkPickerPage.class.getName(), this, null, null);
            UI.showPage(page, "NetworkPickerPage", true, true);
            ((NetworkPickerPage) page).site = site;
        }
    }
}
