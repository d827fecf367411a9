/*
 * Completion listener that logs the start of a lamp details read for its address and relabels the
 * finished request with that address.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

final public class LampDetailsRequest implements DaliRequest.DoneListener {
    public final int address;

    @Override
    public void onDone(DaliRequest req) {
        int i = this.address;
        CasaLog.infoWithTime("DALI2DeviceReader: readLampDetails START A" + i);
        req.label = "DALI2DeviceReader: readLampDetails A" + i;
    }

    public LampDetailsRequest(int i) {
        super();
        this.address = i;
    }
}
