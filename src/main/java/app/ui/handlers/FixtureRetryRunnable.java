/*
 * Polls a fixture's status: each run either shows the loaded fixture on its page or, while the
 * page is still added, reposts itself to run again two seconds later.
 */
package app.ui.handlers;

import app.model.FixtureStatus;
import app.model.SensorState;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

/**
 * Shows the fixture once it is loaded, looking again every 2 s until then.
 */
public final class FixtureRetryRunnable implements Runnable {
    public final UnitEditPage owner;
    public final SensorState fixture;

    public FixtureRetryRunnable(UnitEditPage owner, SensorState fixture) {
        this.owner = owner;
        this.fixture = fixture;
    }

    @Override
    public final void run() {
        if (fixture.status == FixtureStatus.FixtureStatusLoaded) {
            owner.showFixture(fixture);
        } else if (owner.isAdded()) {
            // The same instance is reposted, so one object carries the whole loop; once the page
            // is detached nothing is posted and polling stops.
            Utils.postDelayed(Casa.instance, this, 2000);
        }
    }
}
