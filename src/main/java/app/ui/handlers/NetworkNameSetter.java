/*
 * Applies a name to the unit of the device being paired. Until that unit is found in the network,
 * it reposts the owner's retry task after 500 ms.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import app.model.Unit;
import app.util.Utils;

public final class NetworkNameSetter implements Runnable {
    public final PairingPage.NetworkNameTask owner;
    public final String name;

    public NetworkNameSetter(PairingPage.NetworkNameTask owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        Unit unit;
        // A unit id of zero or less counts as not assigned, so the network lookup is skipped and
        // the retry path is taken.
        if (owner.device.getUnitId() > 0) {
            unit = owner.network.getUnit(owner.device.getUnitId());
        } else {
            unit = null;
        }
        if (unit != null) {
            unit.setName(name);
        } else {
            // unit not known yet, try again later
            Utils.postDelayed(Casa.instance, owner.retry, 500);
        }
    }

}
