package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
public class NetworkListPage extends BasePage implements View.OnLongClickListener {
    public Site site;
    public LinearLayout list;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        ScrollView scroller = new ScrollView(Casa.instance);
        list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(list);
        return scroller;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(site.siteName);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
        return true;
    }

    @Override
    public void setupViews() {
        if (getView() == null) {
            return;
        }
        getView().setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        list.removeAllViews();
        for (Network network : site.networks) {
            TextView item = new TextView(Casa.instance);
            int padding = Utils.dp(Casa.instance, 16);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(Utils.getColor(Casa.instance, R.color.tableText));
            item.setText(network.name);
            item.setTag(network);
            item.setOnLongClickListener(this);
            list.addView(item);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Network network = (Network) view.getTag();
        Utils.showDialog(Casa.instance, "deleteNetwork", -1, R.string.msg_reallyDeleteNetwork, R.string.btn_delete, (dialog, which) ->
                Casa.instance.cloudConnector.removeNetwork(network, new ResultCallback() {
                    @Override
                    public void onResult(ResultCode code, Object result) {
                        Casa.instance.runOnUiThread(new DeleteNetworkRunnable(NetworkListPage.this, code, view));
                    }
                }), R.string.btn_cancel, null);
        return true;
    }

    /**
     * The removal is through: the network leaves the list.
     */
    public void onNetworkDeleted(View view) {
        site.networks.remove(view.getTag());
        list.removeView(view);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() == "add") {
            BasePage page = BasePage.createPage(NetworkPickerPage.class.getName(), this, null, null);
            UI.showPage(page, "NetworkPickerPage", true, true);
            ((NetworkPickerPage) page).site = site;
        }
    }
}
