/*
 * Connects a network to a remote bridge and mirrors its units to it. open finds or creates the
 * CloudStream for the network's bridge URL and builds a BackendWire whose open payload carries the
 * client and token from that URL's query. It then registers itself as wire and network listener
 * and puts a UnitWire device on every unit. After that, unitChanged sends each unit's state and
 * queues changed sensor readings in sensorChanges for a delayed SensorChangesTask, and
 * parameterValueChanged forwards parameter values. onWireOpened clears the cached state and
 * resends every unit, so the far side starts from a full snapshot.
 */
package app.gateway.wire;

import android.net.UrlQuerySanitizer;
import android.util.SparseArray;

import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.ui.Casa;

import app.log.format.LogMessages;
import app.model.FixtureControl2;
import app.model.FixtureOwner;
import app.model.Network;
import app.model.Parameter;
import app.model.Parameter2;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForeignGatewayWire extends BackendGateway {
    /**
     * Last sensor value sent for each unit id, keyed like unit.sensorValues; only values that
     * differ from these are queued.
     */
    public final SparseArray<Map<Object, Double>> lastSensorValues = new SparseArray<>();
    /**
     * Sensor changes waiting for the delayed task; null when none are pending.
     */
    public JSONArray sensorChanges;

    @Override
    public void close() {
        CasaLog.info(LogMessages.newBuilder("ForeignGateway closed: ").append(getBridgeUrl()).toString());
        super.close();
    }

    @Override
    public void open() {
        // Does nothing when a wire already exists or there is no network, so repeated calls do not
        // open a second wire.
        if (this.wire == null && this.network != null) {
            // A stream is looked up only when the network has a gateway and a remote gateway;
            // otherwise the existing cloudStream, if any, is used as is.
            if (this.cloudStream == null && this.network.hasGateway() && this.network.remoteGateway != null) {
                CasaLog.info(LogMessages.newBuilder("Foreign gateway: open ").append(this.network.name).toString());
                String bridgeUrl = getBridgeUrl();
                if (bridgeUrl != null) {
                    Casa casa = this.network.domain.casa;
                    // Streams are looked up in the Casa's map by bridge URL, so networks with the
                    // same bridge URL can reuse one stream.
                    CloudStream stream = casa.cloudStreams.get(bridgeUrl);
                    if (stream == null) {
                        String streamUrl = bridgeUrl;
                        // "@name" refers to a bridge entry in the app configuration
                        if (!bridgeUrl.isEmpty() && bridgeUrl.charAt(0) == '@') {
                            String key = bridgeUrl.substring(1);
                            JSONObject bridges = casa.config.bridgeConfigs;
                            if (bridges != null) {
                                if (key == null) {
                                    key = "default";
                                }
                                JSONObject bridgeConfig = bridges.optJSONObject(key);
                                if (bridgeConfig != null) {
                                    streamUrl = bridgeConfig.optString("bridgeURL", null);
                                } else {
                                    streamUrl = null;
                                }
                            } else {
                                streamUrl = null;
                            }
                        }
                        // A name with no matching bridge entry, or no bridge configuration at all,
                        // ends here with no stream, and open logs and returns below.
                        if (streamUrl == null) {
                            stream = null;
                        } else {
                            // The stream is created under the original bridge URL but given the
                            // resolved URL; onStart is called only for a stream created here.
                            stream = casa.createCloudStream(bridgeUrl, streamUrl);
                            if (stream != null) {
                                stream.onStart();
                            }
                        }
                    }
                    this.cloudStream = stream;
                }
            }
            if (this.cloudStream == null) {
                CasaLog.info(this + " open: No CloudStream");
                return;
            }
            String bridgeUrl2 = getBridgeUrl();
            String client = null;
            String token = null;
            if (bridgeUrl2 != null) {
                // client and token are read from the bridge URL's query string; either one is sent
                // as an empty string when missing.
                UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(bridgeUrl2);
                client = urlQuerySanitizer.getValue("client");
                token = urlQuerySanitizer.getValue("token");
            }
            BackendWire backendWire = new BackendWire(this.cloudStream, this.network);
            JSONObject payload = backendWire.openPayload;
            if (client == null) {
                client = "";
            }
            try {
                payload.put("client", client);
                payload.put("token", token != null ? token : "");
                this.wire = this.cloudStream.addWire(backendWire);
                backendWire.listener = this;
                this.network.addListener(this);
                Iterator it = this.network.getUnits().iterator();
                while (it.hasNext()) {
                    Unit unit = (Unit) it.next();
                    unit.setDevice(new UnitWire(unit));
                }
                // Cached sensor state is reset so the next unitChanged calls resend every reading.
                this.sensorChanges = null;
                this.lastSensorValues.clear();
            } catch (JSONException e) {
                CasaLog.error(this + " open: client,token " + e, e);
            }
        }
    }

    public String getBridgeUrl() {
        Network network2 = this.network;
        if (network2 != null) {
            return network2.bridgeUrl;
        }
        return null;
    }

    @Override
    public void unitChanged(Unit unit) {
        JSONArray changes;
        String data;
        // Only units of this network are sent, and only while a wire exists.
        if (this.wire != null && unit != null && unit.network == this.network) {
            UnitState unitState = new UnitState(unit);
            FixtureOwner owner = unit.getFixtureOwner();
            // An owner whose details are not loaded yet is passed to toJson as null.
            if (owner != null && !owner.loaded) {
                owner = null;
            }
            this.wire.send("unitChanged", unitState.toJson(owner));
            JSONArray pendingChanges = this.sensorChanges;
            // Readings are compared only for units that have any; pendingChanges still carries
            // earlier queued changes when this unit has none.
            if (!(this.wire == null || unit.network != this.network || unit.sensorValues == null || unit.sensorValues.isEmpty())) {
                Map<Object, Double> map = this.lastSensorValues.get(unit.id);
                if (map == null) {
                    map = new HashMap<>();
                    this.lastSensorValues.put(unit.id, map);
                }
                String timestamp = null;
                Iterator<Map.Entry<Object, Double>> it = unit.sensorValues.entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Map.Entry next = it.next();
                    Object key = next.getKey();
                    double doubleValue = ((Double) next.getValue()).doubleValue();
                    // A key is queued when it was never sent or its value differs, and the cached
                    // value is updated first. For example, a cached 21.0 and a new 21.5 queue one
                    // change and cache 21.5; a later call that again has 21.5 queues nothing.
                    if (!map.containsKey(key) || ((Double) map.get(key)).doubleValue() != doubleValue) {
                        map.put(key, Double.valueOf(doubleValue));
                        // One timestamp, 14 digits of local date and time, is shared by all
                        // changes from this call.
                        if (timestamp == null) {
                            Casa casa = Casa.instance;
                            timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                        }
                        JSONObject change = new JSONObject();
                        FixtureControl2 fixtureControl = null;
                        // Integer keys that match a fixture control are reported under that
                        // control's name; all other keys under their string form.
                        if (key instanceof Integer) {
                            fixtureControl = unit.fixture.findControl((Integer) key);
                        }
                        try {
                            change.put("unit", unit.id);
                            if (fixtureControl != null) {
                                data = fixtureControl.name;
                            } else {
                                data = String.valueOf(key);
                            }
                            change.put("data", data);
                            change.put("value", doubleValue);
                            change.put("ts", timestamp);
                            if (pendingChanges == null) {
                                changes = new JSONArray();
                            } else {
                                changes = pendingChanges;
                            }
                            changes.put(change);
                            pendingChanges = changes;
                        } catch (JSONException e) {
                            CasaLog.error(this + " unitSensorsChanged: " + e, e);
                            // A JSON failure ends the scan of this unit's remaining readings.
                            break;
                        }
                    }
                }
            }
            // Pending changes are kept for SensorChangesTask, which is posted 600 ms later on
            // every call that leaves any pending, including calls that added none themselves.
            this.sensorChanges = pendingChanges;
            if (pendingChanges != null && pendingChanges.length() > 0) {
                Utils.postDelayed(this.app, new SensorChangesTask(this), 600);
            }
        }
    }

    @Override
    public void parameterValueChanged(Parameter2 parameter2) {
        String name;
        Unit unit = null;
        if (parameter2 != null) {
            unit = parameter2.unit;
        }
        if (this.wire != null && unit != null && unit.network == this.network) {
            JSONObject payload = new JSONObject();
            // The parameter's translated name is sent as param, or an empty string when the
            // fixture has no parameter with that tag.
            Parameter parameter = unit.fixture.getParameter(parameter2.tag);
            if (parameter != null) {
                name = parameter.getTranslatedName();
            } else {
                name = null;
            }
            try {
                payload.put("unit", unit.id);
                payload.put("tag", parameter2.tag);
                if (name == null) {
                    name = "";
                }
                payload.put("param", name);
                payload.put("value", parameter2.value);
                this.wire.send("parameter", payload);
            } catch (JSONException e) {
                CasaLog.error(this + " parameterValueChanged: " + e, e);
            }
        }
    }

    public ForeignGatewayWire(Network n) {
        super(n, null);
    }

    @Override
    public void onWireOpened(Wire wire2) {
        // Only the wire this gateway opened triggers a resync; clearing the caches first makes the
        // loop below resend full unit state and every sensor reading.
        if (wire2 == this.wire) {
            this.unitStates.clear();
            this.lastSensorValues.clear();
            this.sensorChanges = null;
            Iterator it = this.network.getUnits().iterator();
            while (it.hasNext()) {
                unitChanged((Unit) it.next());
            }
        }
    }
}
