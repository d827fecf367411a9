package app.ui.handlers;

import android.widget.TextView;

import app.ble.gateway.core.StateCallback;
import app.model.FixtureControl;

public final class TextUpdateCallback implements StateCallback {
    public final UnitPage owner;
    public final FixtureControl control;
    public final TextView label;

    public TextUpdateCallback(UnitPage owner, FixtureControl control, TextView label) {
        this.owner = owner;
        this.control = control;
        this.label = label;
    }

    @Override
    public final void onResult(boolean success) {
        // Resets the control to the fixture default regardless of success. Marking it changed lets
        // the refreshed label show it.
        control.setValue(control.fixture.getDefaultValue());
        control.setChanged(true);
        owner.refreshLabel(label);
    }

}
