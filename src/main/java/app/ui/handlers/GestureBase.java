package app.ui.handlers;

import android.view.GestureDetector;

import app.model.Control;
import app.model.FixtureEventListener;
import app.model.RegularScene;
import app.model.Unit;

/**
 * A gesture listener that also hears the model events about what it shows: its control moved, the
 * members of a scene or the state of a unit changed.
 */
public abstract class GestureBase extends GestureDetector.SimpleOnGestureListener implements FixtureEventListener {
    public abstract void updatePosition(Control control);

    public abstract void onSceneChanged(RegularScene scene);

    @Override
    public abstract void onUnitUpdated(Unit unit);

    @Override
    public void onElementChanged(Control control) {
        updatePosition(control);
    }

    @Override
    public void onRegularSceneChanged(RegularScene scene) {
        onSceneChanged(scene);
    }

    @Override
    public void onUnitSettingsChanged(Unit unit) {
        onUnitUpdated(unit);
    }
}
