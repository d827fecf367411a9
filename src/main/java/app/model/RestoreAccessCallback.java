/*
 * Handles the yes/no answer to a restore-access prompt for one network and request. A confirmed,
 * current answer restores access when admin access is present and otherwise shows an
 * admin-required notice; any other answer finishes the request as denied.
 */
package app.model;

import veldenia.tridonic.R;

import app.ble.gateway.core.StateCallback;
import app.util.Utils;

public final class RestoreAccessCallback implements BooleanCallback {
    public final Network _this$0;
    public final int statusCode;
    public final StateCallback request;

    public RestoreAccessCallback(Network network, int statusCode, StateCallback request) {
        this._this$0 = network;
        this.statusCode = statusCode;
        this.request = request;
    }

    @Override
    public final void onResult(boolean confirmed) {
        Network network = this._this$0;
        int statusCode = this.statusCode;
        StateCallback request = this.request;
        // only act on the answer to the restore request that is still current
        if (confirmed && statusCode == network.restoreRequestId) {
            if (network.hasAdminAccess()) {
                network.restoreAccess(request);
            } else {
                Utils.dialogShowing = false;
                Utils.showDialog(network.domain.casa, "RestoreAccess1", R.string.network_restoreAccess_adminRequired, R
                        .string.btn_ok, new ControlClickListenerB(network, request), -1, null);
            }
        } else {
            // Reached on refusal or a stale id, e.g. statusCode 3 after restoreRequestId has moved
            // to 4.
            network.finishAccessRequest(request, false);
        }
    }
}
