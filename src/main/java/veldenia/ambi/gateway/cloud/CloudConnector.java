/*
 * Client of a cloud HTTP API: each public operation first goes through checkConnection, which
 * confirms a live network at once or asks the user in a dialog, and only then builds an
 * HttpRequest against baseUrl and starts it with a reply callback and an error callback. Some
 * operations hand a task object to checkConnection as its BooleanCallback, while others use
 * whenConnected with a lambda that calls newRequest and start. activeRequests is shared state
 * guarded by locking the list itself; releaseRequest removes from it and the ON_DESTROY observer
 * closes a snapshot of it. The constructor puts this connector on domain.cloud and sets baseUrl
 * before the connectivity check and the init fetch, because requests are resolved against baseUrl.
 */
package veldenia.ambi.gateway.cloud;

import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import app.ble.gateway.core.StateCallback;
import app.cloud.AppInfo;
import app.cloud.callback.AttachNetworkTask;
import app.cloud.callback.BooleanCallback;
import app.cloud.callback.CreateNetworkCallback;
import app.cloud.callback.CreateNetworkFailureCallback;
import app.cloud.callback.CreateSiteTask;
import app.cloud.callback.CreateUserTask;
import app.cloud.callback.DeleteNetworkRoleRequest;
import app.cloud.callback.DeleteSiteRoleTask;
import app.cloud.callback.DetachNetworkTask;
import app.cloud.callback.DeviceTrackerUpdateCallback;
import app.cloud.callback.DialogCancelListener;
import app.cloud.callback.ErrorCallback;
import app.cloud.callback.ErrorStatusForwarder;
import app.cloud.callback.FeedbackCallback;
import app.cloud.callback.GenericRequestTask;
import app.cloud.callback.GetUserCallback;
import app.cloud.callback.HttpRequest;
import app.cloud.callback.ImageBytesHandler;
import app.cloud.callback.ImageDecryptCallback;
import app.cloud.callback.ImageUploadHandler;
import app.cloud.callback.InternetAccessLogger;
import app.cloud.callback.ListNetworksCallback;
import app.cloud.callback.LoadResultHandler;
import app.cloud.callback.LoginFailHandler;
import app.cloud.callback.LoginOkHandler;
import app.cloud.callback.LoginSessionCallback;
import app.cloud.callback.LoginUserRequest;
import app.cloud.callback.ModifySiteCallback;
import app.cloud.callback.ModifySiteRoleTask;
import app.cloud.callback.ModifyUserTask;
import app.cloud.callback.NetworkListCallback;
import app.cloud.callback.NetworkUpdateCallback;
import app.cloud.callback.ReconnectDialogListener;
import app.cloud.callback.RemoveNetworkTask;
import app.cloud.callback.RemoveSiteCallback;
import app.cloud.callback.RemoveUserRequest;
import app.cloud.callback.ResetUserPasswordTask;
import app.cloud.callback.ResponseCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.cloud.callback.SessionCloseTask;
import app.cloud.callback.SetSiteRoleTask;
import app.cloud.callback.SyncNetworkCallback;
import app.cloud.callback.SyncNetworkFailureCallback;
import app.cloud.callback.UploadImageFailureCallback;
import app.log.format.LogMessages;
import app.model.AccessControl;
import app.model.AccessRole;
import app.model.CloudConnector2;
import app.model.SensorState;
import app.model.DeviceTracker;
import app.model.Network;
import app.model.PlacePhoto;
import app.model.Site;
import app.model.UserAccount;
import app.ui.wiring.CasaConnectionListener;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's client of the cloud HTTP API. Each request waits for the connectivity check, then runs
 * as an HttpRequest relative to baseUrl, which is the server setting of the app's config.
 */
public class CloudConnector {
    public static final int DEFAULT_TIMEOUT = 15000;

    /**
     * The reply shape a request expects; CheckedDataCallback goes by the ordinal.
     */
    public enum ResponseType {
        /**
         * Keep the constant order: inserting or reordering constants shifts their ordinals.
         */
        ByteArray,
        JsonObject,
        JsonArray,
        String
    }

    public final Domain domain;
    public final Casa activity;
    public final BluetoothAdapter bluetoothAdapter;
    public final ConnectivityManager connectivityManager;
    /**
     * Locked on itself by releaseRequest and by the destroy observer, so removals and the snapshot
     * taken on destroy don't interleave.
     */
    public final List<HttpRequest> activeRequests = new ArrayList<>();
    public URL baseUrl;
    public boolean connectionFailed;
    public boolean lookupPending;
    /**
     * Set true when checkConnection shows the no-internet dialog; while it is true, further checks
     * are declined at once without a second dialog.
     */
    public boolean reconnectDialogShown;

    public CloudConnector(Lifecycle lifecycle, Casa casa, BluetoothAdapter bluetoothAdapter, ConnectivityManager connectivityManager, Domain domain) {
        this.activity = casa;
        this.bluetoothAdapter = bluetoothAdapter;
        this.connectivityManager = connectivityManager;
        this.domain = domain;
        domain.cloud = this;
        domain.appInfo = new AppInfo(casa);
        // baseUrl must be set before the init call below, since a check that is confirmed at once
        // builds the init request straight away.
        setServer(casa.config.getServerUrl());
        // Requests still open when the activity goes are cancelled.
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                synchronized (activeRequests) {
                    // The close task gets a copy, so it works on a fixed list even if requests are
                    // released while it runs.
                    new SessionCloseTask(new ArrayList<>(activeRequests)).run();
                }
            }
        });
        // Only logs the outcome, but when offline it may raise the no-internet dialog; init's own
        // check just below is then declined at once, because reconnectDialogShown is already true.
        checkConnection(InternetAccessLogger.INSTANCE);
        // the server's public keys and firmware versions
        init(new CasaConnectionListener(casa));
    }

    public void setServer(String serverUrl) {
        try {
            baseUrl = new URL(serverUrl.endsWith("/") ? serverUrl : serverUrl + "/");
        } catch (MalformedURLException e) {
            // baseUrl keeps its earlier value, which is null on the first call; with a null base,
            // a relative path such as "init" has no protocol, so newRequest throws
            // MalformedURLException and reports ResultFailed.
            CasaLog.error("bad server url " + serverUrl, e);
        }
    }

    /**
     * Maps an HTTP status to a result; -1 (no answer) is no connection.
     */
    public static ResultCode resultCodeFor(int status) {
        // Only 200 and 204 count as success, so 201 or 500 give ResultFailed; 401, 403 and 404 get
        // their own codes.
        switch (status) {
            case -1: return ResultCode.ResultNoConnection;
            case 401: return ResultCode.ResultUnauthorized;
            case 403: return ResultCode.ResultForbidden;
            case 404: return ResultCode.ResultNotFound;
            default: return status == 200 || status == 204 ? ResultCode.ResultOk : ResultCode.ResultFailed;
        }
    }

    /**
     * Confirms at once when a network is up. Otherwise the user may retry or cancel in a dialog,
     * and a check already waiting on the dialog is declined.
     */
    public void checkConnection(BooleanCallback callback) {
        // A missing ConnectivityManager counts as offline.
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            callback.onConfirm(true);
        } else if (!reconnectDialogShown && !Utils.dialogShowing && !activity.isClosing()) {
            reconnectDialogShown = true;
            Utils.showDialog(activity, "noInternet", R.string.msg_noInternet, R.string.btn_retry, new ReconnectDialogListener(this, callback), R.string.btn_cancel, new DialogCancelListener(callback));
        } else {
            callback.onConfirm(false);
        }
    }

    /**
     * Runs send once connected; without a connection the callback gets ResultNoConnection.
     */
    public void whenConnected(ResultCallback callback, Runnable send) {
        // When a network is up, checkConnection confirms synchronously, so send runs before
        // whenConnected returns.
        checkConnection(connected -> {
            if (connected) {
                send.run();
            } else {
                report(callback, ResultCode.ResultNoConnection);
            }
        });
    }

    public void releaseRequest(HttpRequest request) {
        synchronized (activeRequests) {
            // ArrayList.remove on a request that is not in the list just returns false, so
            // releasing twice does nothing.
            activeRequests.remove(request);
        }
    }

    public void request(String path, String tag, String session, boolean authenticated, String method, JSONObject body, ResponseType type, ResultCallback callback) {
        // The task itself is the BooleanCallback, so the request is built only after the
        // connectivity check answers.
        checkConnection(new GenericRequestTask(this, path, session, authenticated, method, body, type, tag, callback));
    }

    public void fetch(String path, String tag, ResponseType type, ResultCallback callback) {
        // A space is added after the tag to match the tags that callers of request pass, such as
        // "getUser "; requests made here are unauthenticated GETs without session or body.
        request(path, tag + " ", null, false, "GET", null, type, callback);
    }

    public void init(StateCallback callback) {
        fetch("init", "init", ResponseType.JsonObject, new CloudConnector2(domain, callback));
    }

    public void createUser(UserAccount user, ResultCallback callback) {
        checkConnection(new CreateUserTask(this, user, callback));
    }

    public void loginUser(String email, String password, ResultCallback callback) {
        checkConnection(new LoginUserRequest(this, password, email, callback));
    }

    public void modifyUser(UserAccount user, ResultCallback callback) {
        checkConnection(new ModifyUserTask(this, user, callback));
    }

    public void removeUser(UserAccount user, String password, ResultCallback callback) {
        checkConnection(new RemoveUserRequest(this, user, password, callback));
    }

    public void resetUserPassword(String email, ResultCallback callback) {
        checkConnection(new ResetUserPasswordTask(this, email, callback));
    }

    /**
     * Reloads the account, and with it its sites and networks.
     */
    public void refreshSites(UserAccount user, ResultCallback callback) {
        request("user/" + user.id, "getUser ", null, true, "GET", null, ResponseType.JsonObject, new GetUserCallback(this, user, callback));
    }

    public void createNetwork(Network network, ResultCallback callback) {
        whenConnected(callback, () -> start(newRequest("network", "POST", network.toJson(), null, callback), new CreateNetworkCallback(network, callback), new CreateNetworkFailureCallback(network, callback)));
    }

    /**
     * Logs the network in with the account it was opened with (cloudUsername and credentials).
     */
    public void login(Network network, ResultCallback callback) {
        whenConnected(callback, () -> {
            JSONObject body = new JSONObject();
            try {
                // If a put throws, the error is only logged and the request still goes out with
                // the fields added so far.
                body.put("email", network.cloudUsername);
                body.put("password", network.credentials);
                // Without a Bluetooth adapter, the device name is sent as an empty string.
                body.put("deviceName", bluetoothAdapter != null ? bluetoothAdapter.getName() : "");
            } catch (Exception e) {
                LogMessages.logException("login ", e, e);
            }
            // This uses the four-argument newRequest, so no session is set; the session comes back
            // through the reply handler.
            start(newRequest("network/" + network.id + "/session", "POST", body, callback), new LoginOkHandler(network, callback), new LoginFailHandler(network, callback));
        });
    }

    /**
     * A session for the network under the signed-in account.
     */
    public void requestSession(Network network, ResultCallback callback) {
        request("network/" + network.id + "/session", "getSession ", null, true, "GET", null, ResponseType.JsonObject, new LoginSessionCallback(callback));
    }

    public void updateNetwork(Network network, ResultCallback callback) {
        // Unlike requestSession, this sends the network's own session.
        request("network/" + network.id, "getNetwork ", network.session, true, "GET", null, ResponseType.JsonObject, new NetworkUpdateCallback(network, callback));
    }

    /**
     * Sends the network as changed since revision (json null: nothing changed); the reply tells
     * how the server merged it.
     */
    public void syncNetwork(Network network, int revision, JSONObject json, ResultCallback callback) {
        whenConnected(callback, () -> {
            JSONObject body = new JSONObject();
            try {
                body.put("revision", revision);
                // org.json removes a key when it is put with null, so a null json leaves a body of
                // only the revision, for example {"revision":7}.
                body.put("network", json);
            } catch (Exception e) {
                LogMessages.logException("syncNetwork ", e, e);
            }
            // This PUT carries the network's session, while createNetwork and listNetworks pass
            // null.
            start(newRequest("network/" + network.id, "PUT", body, network.session, callback), new SyncNetworkCallback(callback), new SyncNetworkFailureCallback(network, callback));
        });
    }

    public void listNetworks(String siteId, ResultCallback callback) {
        whenConnected(callback, () -> start(newRequest("site/" + siteId + "/network", "GET", null, null, callback), new ListNetworksCallback(this, siteId, callback), new ErrorStatusForwarder(callback)));
    }

    public void removeNetwork(Network network, ResultCallback callback) {
        checkConnection(new RemoveNetworkTask(this, network, callback));
    }

    public void attachNetwork(Network network, Site site, ResultCallback callback) {
        checkConnection(new AttachNetworkTask(this, network, site, callback));
    }

    public void detachNetwork(Network network, ResultCallback callback) {
        checkConnection(new DetachNetworkTask(this, network, callback));
    }

    public void createSite(Site site, ResultCallback callback) {
        checkConnection(new CreateSiteTask(this, callback, site));
    }

    public void modifySite(Site site, ResultCallback callback) {
        checkConnection(new ModifySiteCallback(this, site, callback));
    }

    public void removeSite(Site site, String password, ResultCallback callback) {
        checkConnection(new RemoveSiteCallback(this, site, password, callback));
    }

    /**
     * Gives the user with this e-mail the user role on the site, or on the network when site is null.
     */
    public void setRole(Site site, Network network, String email, ResultCallback callback) {
        checkConnection(new SetSiteRoleTask(this, site, network, email, callback));
    }

    public void modifyRole(Network network, AccessControl acl, AccessRole role, String email, ResultCallback callback) {
        checkConnection(new ModifySiteRoleTask(this, network, acl, role, email, callback));
    }

    public void deleteSiteAcl(AccessControl acl, String email, Network network, ResultCallback callback) {
        checkConnection(new DeleteSiteRoleTask(this, network, acl, email, callback));
    }

    public void deleteNetworkRole(AccessControl acl, ResultCallback callback) {
        checkConnection(new DeleteNetworkRoleRequest(this, acl, callback));
    }

    /**
     * The users of a site, or of the network when one is given, as access entries with their names.
     */
    public void getAcls(String siteId, Network network, ResultCallback callback) {
        // With a network the path is network/<id>/user and the network's session is sent; without
        // one it is site/<siteId>/user with no session.
        String path = network != null ? "network/" + network.id + "/user" : "site/" + siteId + "/user";
        request(path, "getAcls ", network != null ? network.session : null, true, "GET", null, ResponseType.JsonArray, new NetworkListCallback(this, callback));
    }

    /**
     * Uploads the photo encrypted with the network's key (AES-CBC, the IV in front).
     */
    public void uploadImage(PlacePhoto photo, ResultCallback callback) {
        whenConnected(callback, () -> {
            HttpRequest request = newRequest("network/" + photo.network.id + "/image/" + photo.photoId, "PUT", null, photo.network.session, callback);
            // A null request means newRequest has already reported ResultFailed, so nothing more
            // is done.
            if (request != null) {
                try {
                    byte[] iv = new byte[16];
                    // A fresh random 16-byte IV, one AES block, is made for each upload, so the
                    // same photo encrypts differently each time.
                    new SecureRandom().nextBytes(iv);
                    // PKCS7 padding pads the data up to the next multiple of 16, adding a full
                    // block when it is already a multiple; for example, a 1000-byte photo becomes
                    // 1008 bytes of ciphertext and a 1024-byte body.
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    // The length of encryptionKey selects AES-128, 192 or 256; any other length
                    // throws here, and the upload is reported as failed.
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(photo.network.encryptionKey, "AES"), new IvParameterSpec(iv));
                    byte[] sealed = cipher.doFinal(photo.loadBytes());
                    // Body layout: bytes 0 to 15 hold the IV and the ciphertext follows from byte
                    // 16.
                    request.body = new byte[16 + sealed.length];
                    System.arraycopy(iv, 0, request.body, 0, 16);
                    System.arraycopy(sealed, 0, request.body, 16, sealed.length);
                } catch (Exception e) {
                    LogMessages.logException("uploadImage ", e, e);
                    report(callback, ResultCode.ResultFailed);
                    // Returning skips start, so the callback receives only this one failure.
                    return;
                }
                // The empty JSON body was replaced with raw bytes, so the content type is set to
                // match them.
                request.contentType = "application/octet-stream";
                start(request, new ImageUploadHandler(photo, callback), new UploadImageFailureCallback(photo, callback));
            }
        });
    }

    public void downloadImage(PlacePhoto photo, ResultCallback callback) {
        // ByteArray asks for the reply as raw bytes rather than parsed JSON.
        request("network/" + photo.network.id + "/image/" + photo.photoId, "downloadImage ", photo.network.session, true, "GET", null, ResponseType.ByteArray, new ImageDecryptCallback(photo, callback));
    }

    /**
     * Loads a fixture's data, then its image when the data changed.
     */
    public void loadFixture(SensorState fixture, ResultCallback callback) {
        // Fixture data and fixture images go through fetch, so they are sent unauthenticated and
        // without a session.
        fetch("fixture/" + fixture.id, "loadFixture", ResponseType.JsonObject, new LoadResultHandler(this, fixture, callback));
    }

    public void fetchImage(SensorState fixture, ResultCallback callback) {
        fetch("fixture/" + fixture.id + "/image", "loadFixtureImage", ResponseType.ByteArray, new ImageBytesHandler(fixture, callback));
    }

    public void sendFeedback(JSONObject feedback, ResultCallback callback) {
        checkConnection(new FeedbackCallback(this, feedback, callback));
    }

    /**
     * Reports this device, its push token and the devices seen since the last report; those stay
     * pending (status 2) until it is taken.
     */
    public void updateDevices(ResultCallback callback) {
        DeviceTracker tracker = domain.deviceTracker;
        JSONArray devices = new JSONArray();
        for (int i = 0, size = tracker.entries.size(); i < size; i++) {
            DeviceTracker.DeviceRecord entry = tracker.entries.valueAt(i);
            // Only records with status 1 are sent, and each is switched to 2 before the request
            // goes out; null entries are skipped. For example, statuses 1, 2, 1 send two records
            // and leave all three at 2.
            if (entry != null && entry.status == 1) {
                entry.status = 2;
                devices.put(entry.toJsonArray());
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("devices", devices);
            body.put("deviceName", activity.getDeviceName());
            body.put("pushToken", activity.config.pushToken);
        } catch (Exception e) {
            LogMessages.logException("updateDevices ", e, e);
        }
        // No ResponseType is passed for this PUT.
        request("devices", "updateDevices ", null, true, "PUT", body, null, new DeviceTrackerUpdateCallback(this, callback));
    }

    /**
     * Null (reported as failed) when the path makes no URL.
     */
    public HttpRequest newRequest(String path, String method, JSONObject body, ResultCallback callback) {
        try {
            HttpRequest request = new HttpRequest(new URL(baseUrl, path), this);
            request.method = method;
            // The token is copied at build time, so a later change to domain.token does not reach
            // a request that is already built.
            request.token = domain.token;
            if (body != null) {
                request.setJsonBody(body);
            } else {
                // Requests without a body still get an empty JSON body.
                request.setEmptyJsonBody();
            }
            return request;
        } catch (MalformedURLException e) {
            LogMessages.logException(path + " ", e, e);
            report(callback, ResultCode.ResultFailed);
            return null;
        }
    }

    /**
     * As newRequest, under the session (null: the signed-in user's alone).
     */
    public HttpRequest newRequest(String path, String method, JSONObject body, String session, ResultCallback callback) {
        HttpRequest request = newRequest(path, method, body, callback);
        if (request != null) {
            // setSession is called even when session is null.
            request.setSession(session);
        }
        return request;
    }

    /**
     * Starts the request, if there is one, with the callbacks of its reply.
     */
    public static void start(HttpRequest request, ResponseCallback response, ErrorCallback error) {
        // A null request is ignored, because newRequest has already reported its failure.
        if (request != null) {
            request.responseCallback = response;
            request.errorCallback = error;
            // Both callbacks are assigned before start2, so they are in place when the request
            // runs.
            request.start2();
        }
    }

    public static void report(ResultCallback callback, ResultCode code) {
        // A null callback is allowed; the result is always sent without data.
        if (callback != null) {
            callback.onResult(code, null);
        }
    }

    @Override
    public String toString() {
        return "CloudConnector: " + baseUrl;
    }
}
