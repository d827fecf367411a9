/*
 * Runs once a connection check answers. On a positive answer it sends an authenticated DELETE for
 * the signed-in user's membership in the role's network, with NetworkRoleDeleteCallback and
 * ErrorCodeCallback carrying the outcome. A negative answer reports ResultNoConnection. A failure
 * while building or starting the request is logged and reported as ResultFailed.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;
import app.model.AccessControl;

import java.net.URL;

public final class DeleteNetworkRoleRequest implements BooleanCallback {
    public final CloudConnector connector;
    public final AccessControl role;
    public final ResultCallback callback;

    public DeleteNetworkRoleRequest(CloudConnector connector, AccessControl role, ResultCallback callback) {
        this.connector = connector;
        this.role = role;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean positive) {
        CloudConnector connector = this.connector;
        AccessControl role = this.role;
        ResultCallback callback = this.callback;
        ResultCode code;
        if (positive) {
            try {
                // For role id n1 and user id u7, the relative path is network/n1/user/u7, resolved
                // against baseUrl.
                URL url = new URL(connector.baseUrl, "network/" + role.id + "/user/" + connector.domain.user.id);
                HttpRequest request = new HttpRequest(url, connector);
                request.method = "DELETE";
                request.session = connector.domain.user.session;
                request.setEmptyJsonBody();
                request.responseCallback = new NetworkRoleDeleteCallback(connector, role, callback);
                request.errorCallback = new ErrorCodeCallback(callback);
                request.start2();
                // Returning here skips the shared callback call below; the outcome then comes from
                // the request's own callbacks.
                return;
            } catch (Exception e) {
                LogMessages.logException("deleteNetworkRole got:", e, e);
                if (callback == null) {
                    return;
                }
                code = ResultCode.ResultFailed;
            }
        } else {
            if (callback == null) {
                return;
            }
            code = ResultCode.ResultNoConnection;
        }
        callback.onResult(code, null);
    }
}
