package app.ui.handlers;

import android.content.DialogInterface;

import app.model.FixtureOwner;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Wipes all local domain state after confirmation.
 */
public final class ResetAppClickListener implements DialogInterface.OnClickListener {

    public final BasePage page;
    public ResetAppClickListener(BasePage page) {
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        BasePage page = this.page;
        Objects.requireNonNull(page);

        CasaLog.info(page + "resetApp");
        Domain domain = Casa.instance.domain;

        // Network files go before the caches are cleared.
        for (Network device : (ArrayList<Network>) domain.getNetworks()) {
            Utils.delete(device.getFile());
        }

        // Each cache is cleared under its own lock; the state file is deleted under the fixture
        // cache lock.
        synchronized (domain.fixtures) {
            domain.fixtures.clear();
            Utils.delete(domain.getStateFile());
        }

        synchronized (domain.networks) {
            domain.networks.clear();
        }

        domain.user = null;
        domain.token = null;
        FixtureOwner.owners.clear();
        // Saved only after everything is cleared, so the stored domain is empty; the device
        // tracker is reset last.
        domain.persist();
        domain.deviceTracker.entries.clear();
        domain.deviceTracker.save();
        // The main screen shows no network any more.
        Casa.instance.ui.showMain();
    }
}
