/*
 * Completion listener that logs the start of a gear details read for its address and relabels the
 * finished request with that address.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

final public class GearDetailsRequest implements DaliRequest.DoneListener {
    public final int address;

    @Override
    public void onDone(DaliRequest req) {
        int i = this.address;
        CasaLog.infoWithTime("DALI2DeviceReader: readGearDetails START A" + i);
        req.label = "DALI2DeviceReader: readGearDetails A" + i;
    }

    public GearDetailsRequest(int i) {
        super();
        this.address = i;
    }
}
