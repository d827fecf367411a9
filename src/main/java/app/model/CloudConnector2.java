/*
 * Handles the reply to the cloud init request for one Domain and reports success or failure to an
 * optional StateCallback. On an OK reply that carries a JSON object, it records the init time,
 * stores the object as the domain's initData and imports its public keys. It then refreshes stale
 * firmware images, persists, deletes the crash file and notifies the UI. Any other reply only
 * reports false.
 */
package app.model;

import veldenia.ambi.model.Domain;

import java.io.File;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.CasaLog;
import app.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudConnector2 implements ResultCallback {
    public final Domain domain;
    public final StateCallback callback;

    @Override
    public final void onResult(ResultCode res, Object data) {
        Domain controller = this.domain;
        StateCallback callback = this.callback;
        CasaLog.info("CloudConnector.init " + res + " data=" + data);
        if (res == ResultCode.ResultOk && (data instanceof JSONObject)) {
            long now = System.currentTimeMillis();
            // Persists only when the timestamp changed; the full persist further down runs in
            // either case.
            if (now != controller.lastInitTime) {
                controller.lastInitTime = now;
                controller.persist();
            }
            controller.initData = (JSONObject) data;
            JSONArray publicKeys = controller.initData.optJSONArray("publicKeys");
            if (publicKeys != null) {
                int length = publicKeys.length();
                for (int i = 0; i < length; i++) {
                    controller.addPublicKey(CloudPublicKey.fromJson(publicKeys.optJSONObject(i)), true);
                }
            }
            FirmwareGrade[] grades = FirmwareGrade.values();
            // Only the first three FirmwareGrade values are checked. The regular grade reads
            // "firmware", every other grade reads "extendedFirmware", and an absent key gives 0.
            for (int i = 0; i < 3; i++) {
                FirmwareGrade grade = grades[i];
                int version = controller.initData.optInt(grade == FirmwareGrade.FirmwareGradeRegular ? "firmware" : "extendedFirmware", 0);
                FirmwareImage firmwareInfo = controller.getFirmwareInfo(grade);
                // A missing local image or a version mismatch deletes the stored file before
                // fetching. For example, stored 12 and reported 13 trigger a refetch, while equal
                // versions skip the download.
                if (firmwareInfo == null || firmwareInfo.version != version) {
                    Utils.delete(controller.getFirmwareFile(grade));
                    controller.fetchFirmware(grade, new FirmwareUpdateListener(controller, grade));
                }
            }
            controller.persist();
            Utils.delete(new File(controller.getDataDir(), "crash"));
            // The callback may be null; in that case only the UI event reports the refresh.
            if (callback != null) {
                callback.onResult(true);
            }
            controller.dispatchToUi(ModelEvent.initWasRefreshed, controller);
            return;
        }
        if (callback != null) {
            callback.onResult(false);
        }
    }

    public CloudConnector2(Domain controller, StateCallback callback) {
        this.domain = controller;
        this.callback = callback;
    }
}
