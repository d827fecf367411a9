/*
 * Dialog button handler that calls clearScene on its Network with the stored callback and false.
 * The pressed button is ignored.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;

public final class ClearSceneClickListener implements DialogInterface.OnClickListener {
    public final Network scene;
    public final StateCallback target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.scene.clearScene(this.target, false);
    }

    public ClearSceneClickListener(Network network, StateCallback callback) {
        this.scene = network;
        this.target = callback;
    }
}
