package app.ui.handlers;

import app.ble.gateway.core.StateCallback;

/**
 * Puts the photo page into edit mode once the manager role is granted.
 */
public final class EditModeStarter implements StateCallback {
    public final PhotoEditPage page;

    public EditModeStarter(PhotoEditPage page) {
        this.page = page;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            page.editMode = true;
            page.refreshActionBar();
            page.buildContent();
        }
    }
}
