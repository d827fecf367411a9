/*
 * Dialog click handler that continues setup on the owning Network: every click passes the stored
 * StateCallback and false to continueSetup, whatever button or dialog raised it.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;

/**
 * Implement dialog click listener.
 */
public final class ControlClickListenerC implements DialogInterface.OnClickListener
{
    public final Network owner;
    public final StateCallback target;

    /**
     * Initialize dialog click listener.
     */
    public ControlClickListenerC(Network owner, StateCallback target)
    {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.owner.continueSetup(this.target, false);
    }
}
