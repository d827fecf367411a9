/*
 * Lists the sensor units of a network under a count line, one row each with delete and unpair
 * buttons. updateList rebuilds the sensor list from the network's units and then the rows from
 * that list. Every action first asks the network for access and passes a callback that does the
 * work: manager access for delete, unpair and apply-all, and user access for opening a sensor. The
 * timeout and mode buttons open pages for the whole network.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.AccessRole;
import app.model.Network;
import app.model.Unit;
import app.util.Utils;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sensors of a network: a tap opens the sensor's page, delete and unpair remove it; all gives
 * every sensor the binding of the first.
 */
public class UnitSensorPage extends RowListPage {
    public Network network;
    public BluetoothConnector bluetoothConnector;
    public final List<Unit> sensors = new ArrayList<>();
    /**
     * The sensors still to be given a timeout.
     */
    public final Set<Unit> pendingSensors = new HashSet<>();
    public boolean hasPendingSensors;
    /**
     * Made afresh by each updateList; null before the first one.
     */
    public TextView countLabel;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the connector before the row list view is built.
        bluetoothConnector = Casa.instance.bluetoothConnector;
        return super.createView(inflater, container, savedInstanceState);
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.unit_sensors);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        // Built from the current sensor list, so with zero or one sensor the apply-all button gets
        // false as its last argument.
        bar.addButton(Utils.getString(Casa.instance, R.string.unit_sensorsApplyAll), "all", null, this, sensors.size() > 1);
        bar.addButton(Utils.getString(Casa.instance, R.string.unit_sensorTimeout), "timeouts", null, this, true);
        bar.addButton(Utils.getString(Casa.instance, R.string.mode_title), "mode", null, this, true);
    }

    @Override
    public void setupViews() {
        updateList();
    }

    public void updateList() {
        // Nothing to list before the row container exists or the network is set.
        if (rows == null || network == null) {
            return;
        }
        // Rebuilt on each call in the order of the network's units, so rows never keep a removed
        // sensor.
        sensors.clear();
        for (Unit unit : network.getUnits()) {
            if (unit.hasSensor()) {
                sensors.add(unit);
            }
        }
        rows.removeAllViews();
        countLabel = new TextView(Casa.instance);
        rows.addView(countLabel);
        showSensorCount(sensors.size());
        for (Unit unit : sensors) {
            LinearLayout row = Utils.createRow(Casa.instance, 48, 1);
            TextView name = new TextView(Casa.instance);
            name.setText(unit.name());
            // The name label and both buttons carry the unit; onClick tells them apart by view
            // type.
            name.setTag(unit);
            name.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
            name.setOnClickListener(this);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            addButton(row, unit, R.string.btn_delete);
            addButton(row, unit, R.string.btn_unpair);
            rows.addView(row);
        }
    }

    /**
     * The button's id is its text's id, which tells ActionClickCallback what to do.
     */
    public final void addButton(LinearLayout row, Unit unit, int text) {
        Button button = new Button(Casa.instance);
        // The button's id is the string id of delete or unpair.
        button.setId(text);
        button.setText(text);
        button.setTag(unit);
        button.setOnClickListener(this);
        row.addView(button);
    }

    public void showSensorCount(int count) {
        if (countLabel != null) {
            countLabel.setText(Utils.formatString(Casa.instance, R.string.unit_sensorCount, count));
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // The Button test must come first, since name labels carry the same Unit tag.
        if (tag instanceof Unit && view instanceof Button) {
            network.requestAccess(false, AccessRole.RoleManager, 1, new ActionClickCallback(this, (Unit) tag, view), false);
        } else if (tag instanceof Unit) {
            network.requestAccess(false, AccessRole.RoleUser, 1, new UnitSensorCallback(this, view), false);
        } else if ("all".equals(tag) && !sensors.isEmpty()) {
            pendingSensors.addAll(sensors);
            // The callback gets a copy of the list, so a later updateList that clears sensors
            // leaves it unchanged.
            network.requestAccess(false, AccessRole.RoleManager, 1, new SensorTimeCallback(this, new ArrayList<>(sensors), sensors.get(0)), false);
        } else if ("timeouts".equals(tag)) {
            TimerPage page = (TimerPage) BasePage.createPage(TimerPage.class.getName(), this, null, null);
            veldenia.ambi.pages.UI.showPage(page, "TimerPage", true, true);
            // The page gets the network after it is shown.
            page.setNetwork(network);
        } else if ("mode".equals(tag)) {
            ModePage page = (ModePage) BasePage.createPage(ModePage.class.getName(), this, null, null);
            veldenia.ambi.pages.UI.showPage(page, "ModePage", true, true);
            page.setNetwork(network);
        } else if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
