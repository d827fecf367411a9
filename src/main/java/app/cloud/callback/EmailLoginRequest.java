/*
 * Starts an email login once a connection check answers. On a positive answer it posts the domain
 * token, email, password and the Bluetooth adapter name to network/session.
 * EmailLoginSuccessCallback, which also receives the password, and EmailLoginFailureCallback
 * handle the reply. A negative answer yields ResultNoConnection, and an exception while building
 * or starting the request is logged and yields ResultFailed.
 */
package app.cloud.callback;

import android.bluetooth.BluetoothAdapter;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import java.net.URL;

import org.json.JSONObject;

public final class EmailLoginRequest implements BooleanCallback {
    public final CloudConnector connector;
    public final String email;
    public final String password;
    public final ResultCallback callback;

    public EmailLoginRequest(CloudConnector connector, String email, String password, ResultCallback callback) {
        this.connector = connector;
        this.email = email;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        CloudConnector connector = this.connector;
        String email = this.email;
        String password = this.password;
        ResultCallback callback = this.callback;
        ResultCode code;
        if (confirmed) {
            try {
                JSONObject body = new JSONObject();
                body.put("token", connector.domain.token);
                body.put("email", email);
                body.put("password", password);
                BluetoothAdapter adapter = connector.bluetoothAdapter;
                // Without a Bluetooth adapter, the device name is sent as an empty string rather
                // than left out.
                body.put("deviceName", adapter != null ? adapter.getName() : "");
                URL url = new URL(connector.baseUrl, "network/session");
                HttpRequest request = new HttpRequest(url, connector);
                request.method = "POST";
                request.setJsonBody(body);
                request.responseCallback = new EmailLoginSuccessCallback(connector, password, callback);
                request.errorCallback = new EmailLoginFailureCallback(callback);
                request.start2();
                // Because of this early return, the shared onResult call at the end only runs for
                // the failure and no-connection paths.
                return;
            } catch (Exception e) {
                LogMessages.logException("email login failed with ", e, e);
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
