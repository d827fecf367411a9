package app.ui.handlers;

import app.model.FixtureEventListener;
import app.model.Parameter2;
import app.model.Unit;

/**
 * A model listener that only hears of unit state and parameter changes.
 */
public abstract class NetworkListener implements FixtureEventListener {
    public abstract void unitChanged(Unit unit);

    public abstract void parameterValueChanged(Parameter2 parameter);

    @Override
    public void onUnitSettingsChanged(Unit unit) {
        unitChanged(unit);
    }

    @Override
    public void onParameterChanged(Parameter2 parameter) {
        parameterValueChanged(parameter);
    }
}
