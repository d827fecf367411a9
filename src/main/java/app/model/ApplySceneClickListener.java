/*
 * Dialog button handler that applies a named scene on a Network, passing the StateCallback given
 * at construction.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;
import app.util.Utils;

import java.util.Objects;

public final class ApplySceneClickListener implements DialogInterface.OnClickListener {
    public final Network scene;
    public final String name;
    public final StateCallback target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Network network = this.scene;
        String name = this.name;
        StateCallback callback = this.target;
        Objects.requireNonNull(network);
        // The shared dialogShowing flag is cleared before applyScene runs, so it is already down
        // during the apply. The which argument is ignored, so any button applies the scene.
        Utils.dialogShowing = false;
        network.applyScene(name, callback);
    }

    public ApplySceneClickListener(Network network, String name, StateCallback callback) {
        this.scene = network;
        this.name = name;
        this.target = callback;
    }
}
