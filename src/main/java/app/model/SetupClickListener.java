/*
 * Dialog click handler that starts setup on the owning Network with the stored name and callback
 * for any button, clearing Utils.dialogShowing first so the dialog counts as closed before
 * startSetup runs.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;
import app.util.Utils;

/**
 * Implement dialog click listener.
 */
public final class SetupClickListener implements DialogInterface.OnClickListener
{
    public final Network owner;
    public final String name;
    public final StateCallback target;

    /**
     * Initialize dialog click listener.
     */
    public SetupClickListener(Network owner, String name, StateCallback target)
    {
        this.owner = owner;
        this.name = name;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        final Network owner = this.owner;

        Utils.dialogShowing = false;
        owner.startSetup(this.name, this.target);
    }
}
