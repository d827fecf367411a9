/*
 * Receives a fixture id as a decimal string and remembers it in UnitEditPage.lastFixtureId. It
 * shows that fixture once the domain has it loaded, and ignores results that are not done or not a
 * String.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import app.dali.ResultCallback;
import app.log.format.LogMessages;
import app.model.SensorState;
import app.model.FixtureStatus;
import app.util.Utils;

import java.io.File;

import org.json.JSONObject;

public final class FixtureIdCallback implements ResultCallback {

    public final UnitEditPage owner;

    public FixtureIdCallback(UnitEditPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean done, Object value) {
        UnitEditPage owner = this.owner;
        if (done && value instanceof String) {
            File dataDir = Casa.instance.domain.getDataDir();
            int id = Utils.parseId((String) value, 10);
            // Only a changed id is written to templateId as {"id": n}. A failed write is just
            // logged, and the in-memory id is kept anyway.
            if (id != UnitEditPage.lastFixtureId) {
                UnitEditPage.lastFixtureId = id;
                try {
                    JSONObject object = new JSONObject();
                    object.put("id", UnitEditPage.lastFixtureId);
                    Utils.writeJson(new File(dataDir, "templateId"), object);
                } catch (Exception e) {
                    LogMessages.logException("saveLastFixtureId ", e, e);
                }
            }
            SensorState fixture = Casa.instance.domain.getFixture(UnitEditPage.lastFixtureId);
            if (fixture.status == FixtureStatus.FixtureStatusLoaded) {
                owner.showFixture(fixture);
            } else {
                // A fixture not yet loaded is handed to FixtureRetryRunnable, which runs 2000 ms
                // later.
                Utils.postDelayed(Casa.instance, new FixtureRetryRunnable(owner, fixture), 2000);
            }
        }
    }
}
