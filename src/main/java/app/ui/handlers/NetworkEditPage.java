/*
 * Shows a single name field for the network a hue bridge belongs to, with back and done in the
 * action bar. setup must run first: it takes the bridge's network, which may be null. setupViews
 * fills the field from that network only while the field is empty, so text the user typed survives
 * a refresh. Done hands the trimmed name to an ApplyGroupRunnable and runs it straight away on the
 * calling thread. showLoading reveals a progress bar that stays hidden from creation until then.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.core.Device;
import app.hue.HueBridge;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * Names the network a hue bridge controls; Done binds the bridge to it, making the network first
 * when there is none, and shows it.
 */
public class NetworkEditPage extends BasePage {
    public HueBridge bridge;
    public Device device;
    public Network network;
    public View contentView;
    public EditText nameField;
    public ProgressBar loading;

    /**
     * bridge is dereferenced here, so it must not be null.
     */
    public void setup(HueBridge bridge, Device device) {
        this.bridge = bridge;
        this.device = device;
        this.network = bridge.network;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        LinearLayout root = new LinearLayout(Casa.instance);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.dp(Casa.instance, 16);
        root.setPadding(padding, padding, padding, padding);
        // The progress bar sits above the field and is GONE, so it takes no room until showLoading
        // makes it visible.
        loading = new ProgressBar(Casa.instance);
        loading.setVisibility(View.GONE);
        root.addView(loading);
        nameField = new EditText(Casa.instance);
        nameField.setHint(R.string.site_name);
        root.addView(nameField);
        contentView = nameField;
        return root;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        // When the base class declines to set up the buttons, none are added here and false is
        // passed on.
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        // The bar is cleared first so that repeated calls do not stack duplicate buttons.
        bar.clear(false, this);
        bar.setTitle(bridge != null ? bridge.macAddress : "");
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        // Done is enabled only when a bridge is set, which is also the case in which the title
        // shows the bridge's MAC address rather than an empty string.
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, bridge != null);
        return true;
    }

    @Override
    public void setupViews() {
        if (getView() == null) {
            return;
        }
        getView().setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        // For example, a network named Hall fills an empty field with Hall, but if the user has
        // already typed Kitchen, a refresh leaves Kitchen in place.
        if (network != null && nameField.getText().length() == 0) {
            nameField.setText(network.name);
        }
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() == "done") {
            // The name is trimmed, so "  Hall " becomes "Hall". The runnable executes
            // synchronously on this thread rather than being posted.
            new ApplyGroupRunnable(this, true, nameField.getText().toString().trim()).run();
        }
    }
}
