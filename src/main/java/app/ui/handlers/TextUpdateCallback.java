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
        // Resets the mode to the fixture's default model regardless of success; the refreshed label
        // shows it.
        control.setModel(control.fixture.fixture != null ? control.fixture.fixture.buildModel() : null);
        owner.refreshLabel(label);
    }

}
