/*
 * Builds the settings list for whichever scene openScene last set. With no scene it shows a single
 * "pick" row. A regular scene gets fade time, daylight and circadian rows. For a conditional
 * scene, each condition gets a time row, a weight row and one row per scene item. Every row is
 * tagged with what it stands for, and onClick branches on that tag to a number dialog, a time
 * picker or a sub-page; edits end with changed(), which sends the scene through its network.
 * adapter keeps the item rows so their values can be redrawn without rebuilding the page.
 */
package app.ui.handlers;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.ConditionalScene;
import app.model.ConditionalSceneItem;
import app.model.RegularScene;
import app.model.Scene2;
import app.model.SceneCondition;
import app.model.ScheduleTime;
import app.model.TimeType;
import app.util.InputDialogClickListener;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a scene: the fade time and daylight filter of a regular scene; the times and
 * weights of a conditional scene's conditions and the values of their scenes. Without a scene it
 * offers the network's scenes to pick one.
 */
public class SceneSettingsFragment extends RowListPage {
    public ContentPager pager;
    public Scene2 scene;
    public boolean editing;
    public final ItemAdapter adapter = new ItemAdapter();

    /**
     * The rows of the conditions' scenes, redrawn when a value changes.
     */
    public class ItemAdapter {
        public final List<View> views = new ArrayList<>();

        /**
         * Only rows whose item is in items are redrawn; every other row keeps its text.
         */
        public void updateAdapter(List<ConditionalSceneItem> items) {
            for (View view : views) {
                Object tag = view.getTag();
                if (tag instanceof ConditionalSceneItem && items.contains(tag)) {
                    bindDetail((ConditionalSceneItem) tag, (TextView) view.findViewById(R.id.scene_list_item_detail));
                }
            }
        }
    }

    public void bind(ContentPager pager) {
        this.pager = pager;
    }

    public void openScene(Scene2 scene, boolean editing) {
        this.scene = scene;
        this.editing = editing;
        Utils.refreshPage(this);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * The scenes of every condition of the shown scene.
     */
    public List<ConditionalSceneItem> getItems() {
        List<ConditionalSceneItem> items = new ArrayList<>();
        // Flattens in condition order: condition A with two scenes and B with one give a list of
        // three, A's first.
        for (SceneCondition condition : getConditions()) {
            items.addAll(condition.getConditions());
        }
        return items;
    }

    public List<SceneCondition> getConditions() {
        // Any scene that is not a ConditionalScene, null included, yields an empty list, so
        // callers can loop without checks.
        return scene instanceof ConditionalScene ? scene.getConditionsList() : new ArrayList<>();
    }

    public void bindDetail(ConditionalSceneItem item, TextView detail) {
        detail.setText(String.valueOf(item.value));
    }

    /**
     * Shows the weight of the condition the view stands for.
     */
    public static void updateView(View view) {
        // The view must be a TextView whose tag is a SceneCondition, or the casts fail.
        SceneCondition condition = (SceneCondition) view.getTag();
        ((TextView) view).setText(Utils.getString(Casa.instance, R.string.scenes_conditionWeight) + ": " + condition.weight);
    }

    /**
     * Shows the time of the condition the view stands for.
     */
    public static void updateSummary(View view) {
        SceneCondition condition = (SceneCondition) view.getTag();
        ((TextView) view).setText(condition.cache.getDayLabel() + " " + condition.cache.getTimeLabel());
    }

    @Override
    public CharSequence getTitle() {
        // Without a scene the title falls back to the generic settings string.
        return scene != null ? Utils.emptyIfNull(scene.name()) : Utils.getString(Casa.instance, R.string.scenes_settings);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        // Only a page opened from SceneEditPage gets the inherited buttons; from any other parent
        // it adds none.
        if (parentPage instanceof SceneEditPage) {
            super.addButtons(bar);
        }
    }

    @Override
    public void setupViews() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        // Cleared together with the rows so that the adapter never holds rows no longer on screen.
        adapter.views.clear();
        if (scene == null) {
            addRow(Utils.getString(Casa.instance, R.string.tab_scenes), "pick");
            return;
        }
        if (scene instanceof RegularScene) {
            addRow(Utils.getString(Casa.instance, R.string.scenes_fadeTime) + ": " + ((RegularScene) scene).fadeTime, "fade");
            addRow(Utils.getString(Casa.instance, R.string.scenes_daylight), "daylight");
            addRow(Utils.getString(Casa.instance, R.string.circadian_title), "circadian");
        }
        for (SceneCondition condition : getConditions()) {
            // The time row and the weight row carry the same condition as tag; only the weight row
            // gets the id, which is how onClick tells them apart.
            updateSummary(addRow(null, condition));
            TextView weight = addRow(null, condition);
            weight.setId(R.id.scene_condition_weight);
            updateView(weight);
            for (ConditionalSceneItem item : condition.getConditions()) {
                View row = getLayoutInflater().inflate(R.layout.scene_list_item, rows, false);
                ((TextView) row.findViewById(R.id.scene_list_item_name)).setText(item.name());
                bindDetail(item, (TextView) row.findViewById(R.id.scene_list_item_detail));
                row.setTag(item);
                row.setOnClickListener(this);
                rows.addView(row);
                // Only the scene-item rows are registered with the adapter.
                adapter.views.add(row);
            }
        }
    }

    /**
     * Asks for a whole number; the listener gets it.
     */
    public static void askNumber(int title, int value, ValueListener listener) {
        EditText input = new EditText(Casa.instance);
        input.setId(android.R.id.edit);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(value));
        // OK passes the input to InputDialogClickListener, which goes through NumberDialogListener
        // to listener; cancel has no listener.
        AlertDialog.Builder builder = Utils.createDialog(Casa.instance, title, null, -1, null, R.string.btn_ok, new InputDialogClickListener(input, new NumberDialogListener(listener)), R.string.btn_cancel, null);
        builder.setView(input);
        Utils.showDialog(Casa.instance, "number", builder, true);
    }

    /**
     * The scene changed: it is sent to the units and saved.
     */
    public final void changed() {
        // Requires scene.network to be set.
        scene.network.sendScene(scene, true);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("pick".equals(tag) && parentPage instanceof MainFragment && ((MainFragment) parentPage).unitSource != null) {
            SelectionPage.show(this, R.string.tab_scenes, ((MainFragment) parentPage).unitSource.getScenes(), null, SceneSelectMode.SceneSelectModeSingle, new SelectionCallback(this));
        } else if ("fade".equals(tag)) {
            // The cast holds because the fade row is added only for regular scenes; after the
            // value is set and sent, the page is redrawn so the row shows the new fade time.
            askNumber(R.string.scenes_fadeTime, ((RegularScene) scene).fadeTime, value -> {
                scene.setTransitionTime(value);
                changed();
                Utils.refreshPage(this);
            });
        } else if ("circadian".equals(tag)) {
            CircadianPage page = (CircadianPage) BasePage.createPage(CircadianPage.class.getName(), this, null, null);
            UI.showPage(page, "CircadianPage", true, true);
            page.network = scene.network;
        } else if ("daylight".equals(tag)) {
            FilterPage page = (FilterPage) BasePage.createPage(FilterPage.class.getName(), this, null, null);
            UI.showPage(page, "FilterPage", true, true);
            page.setScene((RegularScene) scene);
        } else if (tag instanceof SceneCondition && view.getId() == R.id.scene_condition_weight) {
            SceneCondition condition = (SceneCondition) tag;
            askNumber(R.string.scenes_conditionWeight, condition.weight, value -> {
                new SettingValueListener(condition, view).onValueChanged(value);
                changed();
            });
        } else if (tag instanceof SceneCondition) {
            SceneCondition condition = (SceneCondition) tag;
            // The picker opens in 24-hour mode at the condition's cached hour and minute; the
            // choice is written into a copy of the cache, with its type set to hour-minute, and
            // that copy goes to ChangeCallback.
            new TimePickerDialog(Casa.instance, (picker, hour, minute) -> {
                ScheduleTime time = condition.cache.copy();
                time.timeType = TimeType.TimeTypeHourMinute;
                time.hour = hour;
                time.minute = minute;
                new ChangeCallback(condition, view).onValueChanged(time);
                changed();
            }, condition.cache.hour, condition.cache.minute, true).show();
        } else if (tag instanceof ConditionalSceneItem) {
            ConditionalSceneItem item = (ConditionalSceneItem) tag;
            askNumber(R.string.scenes_itemValue, item.value, value -> {
                new SceneDetailCallback(this, item, view).onValueChanged(value);
                changed();
            });
        }
    }
}
