/*
 * ValueListener for a scene condition. Each new value is written into the condition's weight, and
 * then SceneSettingsFragment.updateView is called on the stored view so it shows the change.
 */
package app.ui.handlers;

import android.view.View;

import app.model.SceneCondition;

public final class SettingValueListener
implements ValueListener {
    public final SceneCondition setting;
    public final View view;

    public SettingValueListener(SceneCondition sceneCondition, View view) {
        this.setting = sceneCondition;
        this.view = view;
    }

    @Override
    public final void onValueChanged(int n) {
        SceneCondition sceneCondition = this.setting;
        View view = this.view;
        sceneCondition.weight = n;
        SceneSettingsFragment.updateView(view);
    }
}
