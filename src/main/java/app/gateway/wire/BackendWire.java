/*
 * Backend-type wire that announces itself to the stream. sendOpen fills the shared openPayload
 * with session, user session, network, time-zone and device fields, sends it as "open", then tells
 * the listener the wire is open. sendClose sends that same payload object as "close", so it
 * carries whatever fields were last put into it. Incoming messages passed to dispatch are ignored.
 * Because openPayload is public and filled in place, a caller can add fields such as client and
 * token before sendOpen runs.
 */
package app.gateway.wire;

import app.log.format.LogMessages;
import app.model.Network;
import app.util.Utils;

import veldenia.ambi.gateway.remote.CloudStream;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendWire extends Wire {
    /**
     * Filled in place by sendOpen and by callers before it; the object is final and never
     * replaced, so later puts overwrite earlier values under the same key.
     */
    public final JSONObject openPayload = new JSONObject();

    @Override
    public void dispatch(Message2 message2) {
    }

    public BackendWire(CloudStream stream, Network network) {
        super(stream, network, WireType.WireTypeBackend);
    }

    @Override
    public void sendClose() {
        send("close", this.openPayload);
    }

    @Override
    public void sendOpen(String version) {
        Network network = this.network;
        // With no network nothing is sent and the listener is not told the wire opened.
        if (network != null) {
            Calendar instance = Calendar.getInstance();
            TimeZone timeZone = network.timeZone;
            if (timeZone != null) {
                instance.setTimeZone(timeZone);
            }
            TimeZone timeZone2 = instance.getTimeZone();
            // Both offsets are in whole minutes, and tz_dst below is their difference. For a zone
            // with a raw offset of +60 minutes during daylight saving, getOffset gives 120, so
            // tz_offset is 60 and tz_dst is 60.
            int offset = (timeZone2.getOffset(instance.getTimeInMillis()) / 1000) / 60;
            int rawOffset = (timeZone2.getRawOffset() / 1000) / 60;
            try {
                JSONObject sessionPayload = this.openPayload;
                String session = network.session;
                if (session == null) {
                    session = "";
                }
                sessionPayload.put("session", session);
                JSONObject userSessionPayload = this.openPayload;
                String userSession = network.getUserSession();
                if (userSession == null) {
                    userSession = "";
                }
                userSessionPayload.put("userSession", userSession);
                this.openPayload.put("network", network.id);
                this.openPayload.put("network_name", network.name);
                this.openPayload.put("tz_offset", rawOffset);
                this.openPayload.put("tz_dst", offset - rawOffset);
                this.openPayload.put("user", network.cloudUsername);
                this.openPayload.put("device", network.domain.token);
                this.openPayload.put("device_name", network.domain.casa.getDeviceName());
            } catch (JSONException e) {
                LogMessages.logJsonError("ExtWire sendOpen: ", e, e);
            }
            // Sent even after a JSON failure, carrying only the fields put before it.
            send("open", this.openPayload);
            WireListener wireListener = this.listener;
            if (wireListener != null) {
                wireListener.onWireOpened(this);
            }
        }
    }
}
