/*
 * Finishes one pending unpair step. It detaches the entry's unit, sets it as the owner page's unit
 * and reloads the view, then removes the entry from the owner's pending list while holding that
 * list's lock. The next entry, if any, starts through runNext after the lock is released; with
 * none left, the owner's working flag is cleared.
 */
package app.ui.handlers;

import app.util.CasaLog;

import java.util.List;

public final class UnpairStopRunnable implements Runnable {

	public final PairingPage.UnpairEntry entry;

	public final boolean keepPaired;

	public UnpairStopRunnable(PairingPage.UnpairEntry entry, boolean keepPaired) {
		this.entry = entry;
		this.keepPaired = keepPaired;
	}

	@Override
	public final void run() {
		PairingPage.UnpairEntry unpairEntry = null;
		PairingPage.UnpairEntry entry = this.entry;
		boolean keepPaired = this.keepPaired;
		CasaLog.debug(new StringBuffer().append(entry.owner).append("stop unpair ").append(keepPaired).append(' ').append(entry.label).toString());
		entry.unit.detach();
		entry.owner.unit = entry.unit;
		entry.owner.reloadView();

		synchronized (entry.owner.pendingEntries) {
			entry.owner.pendingEntries.remove(entry);
			if (!entry.owner.pendingEntries.isEmpty()) {
				List<PairingPage.UnpairEntry> list = entry.owner.pendingEntries;

				unpairEntry = list.get(0);

			}
		}
		if (unpairEntry != null) {
			unpairEntry.runNext();
		} else {
			entry.owner.pendingState.working = false;
		}
	}
}
