/*
 * Dialog click handler that ignores which button was pressed and resumes the network's pending
 * step by passing the stored callback and force flag to continueWith.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;

public final class ConfirmClickListener3 implements DialogInterface.OnClickListener {
    public final StateCallback profile;
    public final boolean force;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.continueWith(this.profile, this.force);
    }

    public ConfirmClickListener3(final Network thiz, StateCallback profile, boolean force) {
        this.owner = thiz;
        this.profile = profile;
        this.force = force;
    }
    public final Network owner;
}
