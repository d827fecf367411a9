/*
 * After a rename request reports its outcome, success copies the new name onto the unit that the
 * controller's session points at in the given network.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.Network;
import app.model.Unit;

public final class NameUpdateListener implements StateCallback
{
    public final SceneRenameController page;
    public final Network network;
    public final String name;

    @Override
    public final void onResult(boolean success)
    {
        if (success)
        {
        	SceneRenameController host = page;
            Unit unit = network.getUnit(host.session.getUnitId());
            // A unit missing from the network, like any failure, leaves names unchanged.
            if (unit != null)
                unit.setName(name);
        }
    }

    public NameUpdateListener(SceneRenameController host, Network network, String name) {
        this.page = host;
        this.network = network;
        this.name = name;
    }

}
