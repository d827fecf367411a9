/*
 * Collects diagnostics unit by unit. For each entry of handles it looks up an open
 * DeviceConnection on the connector and queues a DiagnosticsReadAction whose rows go to a JSON
 * array. That array is stored in report under the unit id. Progress is sent as the fraction of
 * units visited, and finally as 1 together with the whole report. handles must be set before
 * retrieveNextRow is called.
 */
package app.ble.gateway.core;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.model.Network;
import app.model.Unit;
import app.ui.handlers.ValueNotifier;
import app.util.CasaLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticsRetriever {

    public final Network network;
    public final ValueNotifier progress;
    public BluetoothConnector connector;

    public final JSONObject         report;
    public List<Unit>               handles;
    public int                      rowIndex;
    public DeviceConnection         currentTarget;
    public JSONArray                results;

    public DiagnosticsRetriever(Network network, ValueNotifier a_progress) {
        this.network = network;
        this.progress = a_progress;
        this.report = new JSONObject();
        // When the network's gateway has no Bluetooth side, connector stays null. retrieveNextRow
        // then finds no connections and reports completion at once.
        BluetoothGateway gateway = network.gateway.bluetooth;
        if (gateway != null) {
            this.connector = gateway.connector;
        }
    }

    public void fetchCurrent() {
        DeviceConnection c = currentTarget;
        ChunkWriter onRow = new ChunkWriter(this);

        DeviceAction handler = new DiagnosticsReadAction( c, c);
        handler.callbackHandle = new DataCallback(c, handler, onRow);
        // Read action with a 15000 timeout, marked accepted before it is queued on the connection.
        handler.timeout = 15000L;
        handler.accepted = true;
        c.enqueueAction(handler);
    }

    //----------------------------------------------------------------------------------------------

    public void retrieveNextRow() {
        DeviceConnection c = null;
        // Units without an open connection are skipped, with rowIndex moving past them. Progress
        // is sent before each lookup, so visiting unit 3 of 8 reports 2 / 8 = 0.25. The value 1 is
        // sent only when no unit is left.
        while (null == c && rowIndex < handles.size()) {
            float rate = (float) rowIndex / (float) handles.size();
            if (progress != null) {
                progress.notifyValue(rate, null);
            }

            Unit handle = handles.get(rowIndex++);
            if (connector != null) {
                for (DeviceConnection c2 : connector.getConnections()) {
                    if (c2.unit == handle) {
                        c = c2;
                        break;
                    }
                }
            }
        }

        if (c != null) {
            results = new JSONArray( );
            try {
                // The unit id, as a string, keys this unit's row array in the report.
                this.report.put(String.valueOf(c.unitId), results);
                currentTarget = c;
                fetchCurrent();
            } catch (JSONException e) {
                CasaLog.error("DiagnosticsRetriever.retrieveNextRowFrom: id=" + c.unitId + ": " + e, e );
            }
        }
        else {
            if (progress != null) {
                progress.notifyValue(1, report);
            }
        }
    }

}
