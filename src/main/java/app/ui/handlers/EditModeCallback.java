/*
 * When the switch succeeds, the page enters edit mode, applies it only when editable, refreshes a
 * parent edit page, and then updates its content. A failure leaves everything unchanged.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;

public final class EditModeCallback implements StateCallback {
    public final UnitEditPage owner;

    public EditModeCallback(UnitEditPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            owner.viewMode = UnitViewMode.UnitViewModeEdit;
            if (owner.isEditable()) {
                owner.applyEditMode();
                BasePage parent = owner.parentPage;
                if (parent instanceof UnitEditPage) {
                    ((UnitEditPage) parent).refreshContent();
                }
            }
            owner.updateContent();
        }
    }

}
