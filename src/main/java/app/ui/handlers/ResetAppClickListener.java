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

    public final PageBase page;
    public ResetAppClickListener(PageBase page) {
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        PageBase page = this.page;
        Objects.requireNonNull(page);

        CasaLog.info(page + "resetApp");
        Domain domain = Casa.instance.domain;

        // Networks are reset before their caches are cleared.
        for (Network device : (ArrayList<Network>) domain.getNetworks()) {
            device.reset();
        }

        // Each cache is cleared under its own lock; the state file is deleted and revision reset
        // to 1 under the device cache lock.
        synchronized (domain.deviceCache) {
            domain.deviceCache.clear();
            Utils.deleteFile(domain.getStateFile());
            domain.revision = 1;
        }

        synchronized (domain.groupCache) {
            domain.groupCache.clear();
        }

        synchronized (domain.sceneCache) {
            domain.sceneCache.clear();
        }

        synchronized (domain.networkCache) {
            domain.networkCache.clear();
        }

        domain.activeNetwork = null;
        FixtureOwner.getAll().clear();
        // Saved only after everything is cleared, so the stored domain is empty; storage is reset
        // last.
        domain.save();
        domain.storage.reset();
    }
}
