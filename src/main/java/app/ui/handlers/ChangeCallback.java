/*
 * Listens for schedule time changes: each non-null time is stored in the scene condition's cache
 * and the bound view's summary is refreshed, while a null time changes nothing.
 */
package app.ui.handlers;

import android.view.View;

import app.model.SceneCondition;
import app.model.ScheduleTime;

public final class ChangeCallback implements TimeChangeListener
{
    public final SceneCondition target;
    public final View view;
    
    public ChangeCallback(SceneCondition target, View view)
    {
        this.target = target;
        this.view = view;
    }
    
    @Override
    public final void onValueChanged(ScheduleTime time)
    {
        SceneCondition target = this.target;
        View view = this.view;
        
        if (time != null)
        {
            target.cache = time;
            SceneSettingsFragment.updateSummary(view);
        }
    }
}
