/*
 * Callback for a boolean result. It continues the network's pending step with force only when the
 * result is true, the network is loaded and the stored role is held. In every other case it
 * requests access again with the stored role, level, callback and force flag.
 */
package app.model;

import app.ble.gateway.core.StateCallback;

public final class FixtureCallback2 implements BooleanCallback{
    public final Network unit;
    public final AccessRole command;
    public final StateCallback scene;
    public final int level;
    public final boolean force;

    @Override
    public final void onResult(boolean bl) {
        Network fixture = this.unit;
        AccessRole role = this.command;
        StateCallback cb = this.scene;
        int level = this.level;
        boolean force = this.force;

        if (bl && fixture.status == NetworkStatus.NetworkStatusLoaded && fixture.hasAccess(role)) {
            fixture.continueWith(cb, true);
        } else {
            // Here true is passed as the first argument, and the original force flag is passed
            // last.
            fixture.requestAccess(true, role, level, cb, force);
        }
    }

    public FixtureCallback2(final Network fixture, final AccessRole role, StateCallback scene, int level, boolean force) {
        this.unit = fixture;
        this.command = role;
        this.scene = scene;
        this.level = level;
        this.force = force;
    }
}
