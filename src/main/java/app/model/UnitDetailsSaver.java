/*
 * Runnable that writes a FixtureOwner's JSON to its cache file, which is chosen by directory and
 * key. It first clears savePending and logs the pretty-printed data.
 */
package app.model;

import java.io.File;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnitDetailsSaver implements Runnable {
    public final FixtureOwner owner;

    @Override
    public final void run() {
        FixtureOwner unitDetails = this.owner;
        unitDetails.savePending = false;
        File file = FixtureOwner.cacheFile(unitDetails.directory, unitDetails.key);
        JSONObject detailsJson = unitDetails.toJson();
        try {
            // toString(4) pretty-prints with a four-space indent. If it throws, only the log line
            // is lost and the file is still written below.
            CasaLog.info(new StringBuilder("UnitDetails: Saved PROPERTIES ").append(file).append(" data=").append(detailsJson.toString(4)).toString());
        } catch (JSONException e) {
            LogMessages.logJsonError("UnitDetails: saveToLocalCache: ", e, e);
        }
        Utils.writeJson(FixtureOwner.cacheFile(unitDetails.directory, unitDetails.key), detailsJson);
    }

    public UnitDetailsSaver(final FixtureOwner owner) {
        super();
        this.owner = owner;
    }
}
