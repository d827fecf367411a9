/*
 * Adds a picked scene as a new condition. When exactly one Scene2 is selected, it wraps that scene
 * in a ConditionalSceneItem with conditional type and priority 10, appends it to the condition
 * list and writes the list back. It then redraws the setting page's condition list, which it finds
 * two levels above the given view.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;

import app.model.ConditionalSceneItem;
import app.model.Scene2;
import app.model.SceneCondition;
import app.model.SceneType;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SceneConditionAdder implements SelectionListener {
    public final SettingPage page;
    public final SceneCondition conditions;
    public final View view;

    @Override
    public final void onItemsSelected(List selectedItems) {
        SettingPage settingPage = this.page;
        SceneCondition condition = this.conditions;
        View adapterView = this.view;
        Objects.requireNonNull(settingPage);
        // A null, empty, multi-item or non-scene selection changes nothing.
        if (selectedItems != null && selectedItems.size() == 1 && selectedItems.get(0) instanceof Scene2) {
            Scene2 selectedScene = (Scene2)selectedItems.get(0);
            ConditionalSceneItem newItem = new ConditionalSceneItem(Casa.instance, selectedScene);
            newItem.sceneType = SceneType.SceneTypeConditional;
            newItem.priority = 10;
            List itemList = condition.getConditions();
            ((ArrayList)itemList).add(newItem);
            // The append above casts to ArrayList, so getConditions must return one. That same
            // list is then handed back to setConditions.
            condition.setConditions(itemList);

            // The search starts at the view's grandparent, so the view must sit two levels below a
            // container that holds scene_setting_condition_list.
            View parentView = (View)adapterView.getParent().getParent();
            ViewGroup settingParent = (ViewGroup)parentView.findViewById(R.id.scene_setting_condition_list);
            settingPage.refreshConditionList(settingParent);
        }
    }

    public SceneConditionAdder(SettingPage _settingPage, SceneCondition sceneCond, View _view) {
        page = _settingPage;
        conditions = sceneCond;
        view = _view;
    }
}
