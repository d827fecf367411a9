/*
 * Deferred save of a FixtureOwner, queued by BackendGateway.unitChanged after the owner's details
 * were sent.
 */
package app.gateway.wire;

import app.model.FixtureOwner;
import app.util.CasaLog;

public final class CommitTask implements Runnable {

	public final FixtureOwner unit;

	@Override
	public final void run() {
		FixtureOwner fixtureOwner = this.unit;
		// Saves only if the owner or its details are still marked changed; dirty is cleared before
		// save() runs.
		boolean z = fixtureOwner.dirty || fixtureOwner.details.changed;
		if (z) {
			fixtureOwner.dirty = false;
			CasaLog.info(fixtureOwner + "Commit back-end data changes");
			fixtureOwner.save();
		}
	}

	public CommitTask(FixtureOwner unit) {
		this.unit = unit;
	}
}
