/*
 * Lists every network of the domain, with the page's own network in the highlight colour, followed
 * by the compatible devices as checkable rows. Tapping a network asks for manager access to it
 * through ManagerAccessCallback. Tapping a device toggles it in selectedDevices and records its
 * position, and a long press asks for user access on the page's network to open that device. Each
 * change rebuilds the rows through refreshPage.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CheckedTextView;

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
public class ControllerPage extends RowListPage implements View.OnLongClickListener {
    public Network network;
    public final List<Device> devices = new ArrayList<>();
    public final List<Device> compatibleDevices = new ArrayList<>();
    public final List<Device> selectedDevices = new ArrayList<>();
    /**
     * Position in compatibleDevices of the last tapped device; it is -1 after clearSelection or
     * when that device is not in the list.
     */
    public int selectedIndex;

    public void clearSelection() {
        selectedDevices.clear();
        selectedIndex = -1;
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.controller_title);
    }

    @Override
    public void setupViews() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (Network other : Casa.instance.domain.getNetworks()) {
            addRow(other.name, other).setTextColor(Utils.getColor(Casa.instance, other == network ? R.color.highlightColor : R.color.listtext));
        }
        for (Device device : compatibleDevices) {
            CheckedTextView row = new CheckedTextView(Casa.instance);
            row.setText(device.name());
            row.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
            // The checked state comes from selectedDevices, so it survives each rebuild of the
            // rows.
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
            // remove returns false when the device was not selected, so one tap adds it and the
            // next tap drops it.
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
            // Returning true consumes the long press, so the short click does not also toggle the
            // device.
            return true;
        }
        return false;
    }
}
