/*
 * Shows one DALI device as text rows, rebuilt from the device each time. The rows hold its label,
 * its status and groups (a dash until known), every value of its exported JSON, and buttons for a
 * status query and, when the device has a reader, a details read. Query results come back through
 * DaliStatusListener and reader results through the DeviceListener methods. Those methods redraw
 * the rows on the UI thread from the device, not from the reported value.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.json.JSONObject;

import app.ble.gateway.core.DaliRequest;
import app.dali.DaliDevice;
import app.dali.DaliDeviceReader;
import app.dali.DeviceListener;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Iterator;

/**
 * One DALI device of a unit's bus: what is known of it, its status and groups on request, and the
 * details its reader gets from its memory banks.
 */
public class DaliDetailPage extends RowListPage implements DeviceListener {
    public DaliDevice device;
    public int unitId;
    public String title;
    public int tab;
    public DaliDeviceReader reader;

    /**
     * Only stores the unit id; the device and title are set separately.
     */
    public void setDeviceInfo(int unitId) {
        this.unitId = unitId;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroller = new ScrollView(Casa.instance);
        scroller.addView(createForm());
        return scroller;
    }

    @Override
    public CharSequence getTitle() {
        return Utils.emptyIfNull(title);
    }

    @Override
    public void setupViews() {
        // Waits until both the view and the device exist.
        if (getView() == null || device == null) {
            return;
        }
        getView().setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        reloadDevice(device);
    }

    /**
     * Shows the device's values again.
     */
    public void reloadDevice(DaliDevice device) {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        addText(device.getLabel(), R.color.tableText);
        // A null statusBytes means no status has been read yet and shows a dash; a negative group
        // value likewise shows a dash.
        addText(Utils.getString(Casa.instance, R.string.dali_status) + ": " + (device.statusBytes != null ? DaliDevice.getDeviceStatusString(device.getStatus()) : "-"), R.color.tableText);
        addText(Utils.getString(Casa.instance, R.string.dali_groups) + ": " + (device.getGroups() >= 0 ? device.describeGroups() : "-"), R.color.tableText);
        JSONObject values = device.exportJson();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            addText(key + ": " + values.opt(key), R.color.tableText);
        }
        // onClick tells the buttons apart by view id, compared against these string resource ids.
        addButton(R.string.dali_queryStatus);
        // Here createController only decides whether the details button appears; onDeviceReady
        // calls it again for the reader it keeps.
        if (device.createController() != null) {
            addButton(R.string.dali_readDetails);
        }
    }

    /**
     * The status query is done: the device shows its status and groups.
     */
    public void showDevice(DaliDevice device) {
        reloadDevice(device);
    }

    /**
     * The device's reader may run: it reads the details into the device.
     */
    public void onDeviceReady(DaliDevice device) {
        reader = device.createController();
        if (reader != null) {
            // The listener is set before the callbacks are reset, so the reader's results come
            // back to setProperty, setPropertyWithUnit and onMemoryRead of this page.
            reader.listener = this;
            // gear details, lamp details, then the energy counters; each value reaches the page
            reader.clearCallbacks(null);
            reader.resetCallbacks(null);
            reader.unsupportedCallback(null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            // Pending reader I/O is cancelled before the page navigates away.
            if (reader != null) {
                reader.cancelDaliIO();
            }
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getId() == R.string.dali_queryStatus) {
            // The request is queued on the device's bus with a listener bound to this page, then
            // filled with the status-and-groups query for the device's address.
            DaliRequest request = device.bus.queueRequest(true, new DaliStatusListener(this, device));
            request.queryStatusAndGroups(device.address);
        } else if (view.getId() == R.string.dali_readDetails) {
            // The callback is invoked at once with a success result rather than waiting for one.
            new DaliDeviceCallback(this, device).onResult(true);
        }
    }

    // ---- the reader's results

    @Override
    public void setProperty(DaliDevice physical, String property, Object value) {
        setPropertyWithUnit(physical, property, value, null);
    }

    @Override
    public void setPropertyWithUnit(DaliDevice physical, String property, Object value, String unit) {
        // The value is only logged; the rows are then redrawn from the device, so they show
        // whatever the reader has stored in it.
        CasaLog.info(this + " " + property + " = " + value + (unit != null ? " " + unit : ""));
        Casa.instance.runOnUiThread(() -> reloadDevice(physical));
    }

    @Override
    public void onDeviceAdded(DaliDevice sensor) {
    }

    @Override
    public void onDeviceRemoved(DaliDevice sensor) {
    }

    @Override
    public void onMemoryRead(DaliDevice sensor, int bank, byte[] data) {
        // Memory bank data is kept on the device itself; no redraw follows here.
        sensor.storeMemBank(bank, data);
    }

    @Override
    public void onEvent(Object event) {
    }
}
