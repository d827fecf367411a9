/*
 * Shows a conditional scene in three parts: a weight row, a nested list with one block per
 * condition, and a delete row. Each block shows the condition's day and time, the names of its
 * scenes, and an add button tagged with the condition. The add button offers the network's other
 * non-conditional scenes and hands the pick to SceneConditionAdder. The weight row asks for a
 * number through IntCallback. "settings" opens SceneSettingsFragment in editing mode. Delete
 * removes the scene from its network and goes back. applyValue writes a weight into one condition
 * or all of them and sends the scene.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ConditionalScene;
import app.model.ConditionalSceneItem;
import app.model.Scene2;
import app.model.SceneCondition;
import app.model.SceneType;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A conditional scene: its conditions, each with the scenes it runs; add puts a scene into a
 * condition. Settings opens the times and values, delete removes the scene.
 */
public class SettingPage extends RowListPage {
    public Scene2 scene;

    @Override
    public CharSequence getTitle() {
        return scene != null ? Utils.emptyIfNull(scene.name()) : null;
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton(Utils.getString(Casa.instance, R.string.scenes_settings), "settings", null, this, true);
    }

    @Override
    public void setupViews() {
        // Nothing is drawn unless the scene is a ConditionalScene; a null scene also fails this
        // check.
        if (rows == null || !(scene instanceof ConditionalScene)) {
            return;
        }
        rows.removeAllViews();
        TextView value = new TextView(Casa.instance);
        value.setText(R.string.scenes_conditionWeight);
        value.setTag("value");
        value.setMinHeight(Utils.dp(Casa.instance, 48));
        value.setOnClickListener(this);
        rows.addView(value);
        LinearLayout list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setId(R.id.scene_setting_condition_list);
        rows.addView(list);
        // The condition blocks are built by refreshConditionList into the nested list alone,
        // between the weight row and the delete row.
        refreshConditionList(list);
        TextView delete = new TextView(Casa.instance);
        delete.setText(R.string.btn_delete);
        delete.setTag("delete");
        delete.setMinHeight(Utils.dp(Casa.instance, 48));
        delete.setOnClickListener(this);
        rows.addView(delete);
    }

    /**
     * One row per condition: its time, its scenes and a button to add one.
     */
    public void refreshConditionList(ViewGroup list) {
        // Cleared first, so redrawing does not duplicate blocks.
        list.removeAllViews();
        for (SceneCondition condition : scene.getConditionsList()) {
            LinearLayout row = new LinearLayout(Casa.instance);
            row.setOrientation(LinearLayout.VERTICAL);
            TextView time = new TextView(Casa.instance);
            time.setText(condition.cache.getDayLabel() + " " + condition.cache.getTimeLabel());
            time.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
            row.addView(time);
            for (ConditionalSceneItem item : condition.getConditions()) {
                TextView name = new TextView(Casa.instance);
                name.setText(item.name());
                row.addView(name);
            }
            Button add = new Button(Casa.instance);
            add.setText(R.string.btn_add);
            add.setTag(condition);
            add.setOnClickListener(this);
            row.addView(add);
            list.addView(row);
        }
    }

    /**
     * Sets the weight of condition, or of every condition when it is null, and sends the scene.
     */
    public void applyValue(SceneCondition condition, int value) {
        for (SceneCondition each : scene.getConditionsList()) {
            // A null condition matches all of them: applyValue(null, 5) sets every condition's
            // weight to 5.
            if (condition == null || each == condition) {
                each.weight = value;
            }
        }
        // The scene is sent once, after the loop.
        scene.network.sendScene(scene, true);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("settings".equals(tag)) {
            SceneSettingsFragment page = (SceneSettingsFragment) BasePage.createPage(SceneSettingsFragment.class.getName(), this, null, null);
            UI.showPage(page, "SceneSettings", true, true);
            page.openScene(scene, true);
        } else if ("value".equals(tag)) {
            // The dialog starts at 0, not at any condition's current weight.
            SceneSettingsFragment.askNumber(R.string.scenes_conditionWeight, 0, new IntCallback(this));
        } else if ("delete".equals(tag)) {
            // The scene is removed before the page navigates back to its parent.
            scene.network.removeSceneElement(scene);
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (tag instanceof SceneCondition) {
            List<Scene2> scenes = new ArrayList<>();
            for (Scene2 other : scene.network.getScenes()) {
                // Leaves out the scene itself and every conditional scene, so only regular and
                // animation scenes are offered.
                if (other != scene && other.getType2() != SceneType.SceneTypeConditional) {
                    scenes.add(other);
                }
            }
            SelectionPage.show(this, R.string.tab_scenes, scenes, null, SceneSelectMode.SceneSelectModeSingle, new SceneConditionAdder(this, (SceneCondition) tag, view));
        }
    }
}
