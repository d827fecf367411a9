/*
 * Fetches an unpair key for the target from the cloud and completes when a write on the request's
 * characteristic finishes. onApplied builds a GET path from the target's hash, address, network
 * and unit IDs, and sends the reply through UnpairResponseHandler; without an address it reports
 * failure to that handler directly. accept reports the write status. tick treats zero network and
 * unit IDs as success.
 */
package app.ble.gateway.core;

import app.cloud.callback.DecodedResultCallback;
import app.cloud.callback.ResultCode;

import app.log.format.LogMessages;

import app.model.FirmwareGrade;

import app.util.Utils;

import veldenia.ambi.gateway.cloud.CloudConnector;

import java.util.Locale;

public class UnpairKeyOp
        extends DeviceAction {
    public final DeviceConnection device;

    public UnpairKeyOp(DeviceConnection device, DeviceConnection target) {
        super(target);
        this.device = device;
    }

    @Override
    public void onApplied(DeviceAction req) {
        CloudConnector cloud = this.device.connector.domain.cloud;
        DeviceConnection tgt = req.target;
        UnpairResponseHandler handler = new UnpairResponseHandler(this, req);
        if (tgt != null && tgt.getAddress() != null) {
            String hash = Utils.toHex(tgt.hash);
            // Extended firmware adds /v2 to the path.
            String version = tgt.getStatus() == FirmwareGrade.FirmwareGradeExtended ? "/v2" : "";
            // The network ID is zero-padded to 12 lowercase hex digits, so 0x1A2B becomes
            // 000000001a2b.
            String path = String.format(Locale.US,
                    "fixture/unpair%s?hash=%s&address=%s&network=%012x&id=%d", version, hash,
                    tgt.getAddress().asString(), Long.valueOf(tgt.networkId), Integer.valueOf(tgt.unitId));
            cloud.request(path, LogMessages.concat3("retrieveUnpairKey ", path, ": "), this.device.connector.domain.token, true,
                    "GET", null, CloudConnector.ResponseType.String, new DecodedResultCallback(handler));
        } else {
            handler.onResult(ResultCode.ResultFailed, null);
        }
    }

    @Override
    public void onOperationDone(DeviceAction req) {
        if (req.callbackHandle != null) {
            req.callbackHandle.onResult(false);
        }
        req.target.cleanup();
    }

    @Override
    public boolean accept(DeviceAction req, DeviceEvent event) {
        // Only a completed write on this request's characteristic counts, and status 0 means
        // success.
        if (event.action != GattEvent.Event_didWriteValueForCharacteristic) {
            return false;
        }
        if (event.characteristic != req.characteristic) {
            return false;
        }
        boolean ok = event.status == 0;
        // The target key is cleared only on success, and only when a callback handle is set.
        if ((req.callbackHandle != null) && (ok)) {
            req.target.setKey(null);
        }
        if (req.callbackHandle != null) {
            req.callbackHandle.onResult(ok);
        }
        // The action completes whatever the status was.
        req.completed = true;
        req.target.cleanup();
        return true;
    }

    @Override
    public void tick() {
        // If the timer is running, the action is unfinished, and the device's network and unit IDs
        // are both zero, the unpair is taken as done even without a write event. The key is
        // cleared, true is reported, and the action is finished.
        if ((this.timer != null) && (!this.completed) && (this.device.networkId == 0L) &&
                (this.device.unitId == 0)) {
            this.completed = true;
            if (this.callbackHandle != null) {
                this.target.setKey(null);
                this.callbackHandle.onResult(true);
            }
            this.target.cleanup();
            this.target.finishAction(this, true);
        }
    }
}
