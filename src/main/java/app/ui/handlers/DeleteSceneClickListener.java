package app.ui.handlers;

import android.content.DialogInterface;

import app.model.Unit;

/**
 * On a dialog click, removes the dispatcher's pending unit from its network.
 */
public final class DeleteSceneClickListener implements DialogInterface.OnClickListener {
    public final TouchDispatcher owner;

    @Override // DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The pending unit is read when the button is pressed; if it is null by then, the click
        // does nothing.
        Unit unit = owner.pendingUnit;
        if (unit != null) {
            unit.removeFromNetwork();
        }
    }

    public DeleteSceneClickListener(TouchDispatcher owner) {
        this.owner = owner;
    }

}
