package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.Device;
import app.model.AccessRole;
import app.model.Network;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices found nearby and the networks they can join: a tap on a network (manager role) shows
 * the devices compatible with it, which can then be checked.
 */
public class ControllerPage extends BasePage implements View.OnLongClickListener {
    public Network network;
    public final List<Device> devices = new ArrayList<>();
    public final List<Device> compatibleDevices = new ArrayList<>();
    public final List<Device> selectedDevices = new ArrayList<>();
    public int selectedIndex;
    public LinearLayout rows;

    public void clearSelection() {
        selectedDevices.clear();
        selectedIndex = -1;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(Casa.instance);
        rows = new LinearLayout(Casa.instance);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        return scroll;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.controller_title);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        return true;
    }

    @Override
    public void setupViews() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (Network other : Casa.instance.domain.getNetworks()) {
            TextView row = new TextView(Casa.instance);
            row.setText(other.name);
            row.setTag(other);
            row.setMinHeight(Utils.dp(Casa.instance, 48));
            row.setTextColor(Utils.getColor(Casa.instance, other == network ? R.color.highlightColor : R.color.listtext));
            row.setOnClickListener(this);
            rows.addView(row);
        }
        for (Device device : compatibleDevices) {
            CheckedTextView row = new CheckedTextView(Casa.instance);
            row.setText(device.name());
            row.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
            row.setChecked(selectedDevices.contains(device));
            row.setTag(device);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
            rows.addView(row);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (tag instanceof Network) {
            ((Network) tag).requestAccess(false, AccessRole.RoleManager, 1, new ManagerAccessCallback(this, (Network) tag), false);
        } else if (tag instanceof Device) {
            if (!selectedDevices.remove(tag)) {
                selectedDevices.add((Device) tag);
            }
            selectedIndex = compatibleDevices.indexOf(tag);
            Utils.refreshPage(this);
        }
    }

    /**
     * A long press opens the unit page of the device.
     */
    public boolean onLongClick(View view) {
        if (network != null && view.getTag() instanceof Device) {
            network.requestAccess(false, AccessRole.RoleUser, 1, new UnitOpenListener(this, (Device) view.getTag()), false);
            return true;
        }
        return false;
    }
}
