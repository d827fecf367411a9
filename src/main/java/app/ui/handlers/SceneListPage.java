/*
 * Shows the steps of an animation scene as rows in a ScrollView, one inflated row per item of
 * scene.getConditions(), each with its name and its level as a percentage. onClick acts on a row's
 * tag. "add" offers the network's regular scenes through SelectionPage, and addSteps appends each
 * picked one at full level. A step row asks for a new percentage. The same dragListener is the
 * layout's tag and each row's drag listener, so a long press starts a drag and saveOrder hands the
 * reordered list back to the scene. Every change ends in saveScenes, which sends the scene and
 * clears changed.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.ConditionalSceneItem;
import app.model.Describable;
import app.model.Scene2;
import app.model.SceneType;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.util.FixedLinearLayout;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of an animation scene, each a scene at a level; add appends a step, a tap sets the
 * step's level, a long press drags it onto another step's place.
 */
public class SceneListPage extends RowListPage {
    /**
     * Set after the page is shown; until then setupViews draws nothing and getTitle returns null.
     */
    public Scene2 scene;
    public boolean changed;
    /**
     * A step dropped onto another takes its place; the new order is sent and saved.
     */
    public final ItemDragListener dragListener = new ItemDragListener() {
        @Override
        public List<? extends Describable> getItems() {
            // The drag works on the scene's own step list, the same list setupViews draws the rows
            // from.
            return scene.getConditions();
        }

        @Override
        public int getViewId() {
            return R.id.scene_list_item_name;
        }

        @Override
        public LinearLayout getLayout() {
            return rows;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void saveOrder(List<? extends Describable> items) {
            // The unchecked cast holds because items come from getItems, so they are the scene's
            // ConditionalSceneItem steps in their new order.
            scene.setConditionList((List<ConditionalSceneItem>) items);
            saveScenes();
        }

        @Override
        public Casa getActivity() {
            return Casa.instance;
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(Casa.instance);
        rows = new FixedLinearLayout(Casa.instance);
        rows.setTag(dragListener);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        return scroll;
    }

    @Override
    public CharSequence getTitle() {
        // A scene without a name gives an empty title rather than null.
        return scene != null ? Utils.emptyIfNull(scene.name()) : null;
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
    }

    @Override
    public void setupViews() {
        if (rows == null || scene == null) {
            return;
        }
        // Rows are rebuilt from scratch, so calling setupViews again after a change does not
        // duplicate them.
        rows.removeAllViews();
        for (ConditionalSceneItem item : scene.getConditions()) {
            View row = getLayoutInflater().inflate(R.layout.scene_list_item, rows, false);
            ((TextView) row.findViewById(R.id.scene_list_item_name)).setText(item.name());
            updateDetail(item, (TextView) row.findViewById(R.id.scene_list_item_detail));
            // The step as tag lets onClick tell step rows from the "back" and "add" buttons, which
            // carry string tags.
            row.setTag(item);
            row.setOnClickListener(this);
            // a long press picks the step up, to drop it onto another
            row.setOnLongClickListener(v -> {
                dragListener.startDrag(v);
                return true;
            });
            row.setOnDragListener(dragListener);
            rows.addView(row);
        }
    }

    public void updateDetail(ConditionalSceneItem item, TextView detail) {
        // level is a fraction: 0.456 times 100 is 45.6, which rounds to 46 and shows as "46%".
        detail.setText(Math.round(item.level * 100) + "%");
    }

    /**
     * Sends the scene to the units and saves it.
     */
    public void saveScenes() {
        scene.network.sendScene(scene, true);
        changed = false;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("add".equals(tag)) {
            // Only regular scenes are offered as steps; conditional and animation scenes are left
            // out.
            List<Scene2> scenes = new ArrayList<>();
            for (Scene2 other : scene.network.getScenes()) {
                if (other.getType2() == SceneType.SceneTypeRegular) {
                    scenes.add(other);
                }
            }
            SelectionPage.show(this, R.string.tab_scenes, scenes, null, SceneSelectMode.SceneSelectModeSingle, this::addSteps);
        } else if (tag instanceof ConditionalSceneItem) {
            ConditionalSceneItem item = (ConditionalSceneItem) tag;
            // The dialog starts at the current percentage, and an entered 75 becomes 75 / 100 =
            // 0.75 through Utils.clamp01.
            SceneSettingsFragment.askNumber(R.string.scenes_level, Math.round(item.level * 100), value -> {
                // The updater is built before level is written, so it is given the old level
                // together with the item.
                SceneDetailUpdater updater = new SceneDetailUpdater(this, item.level, item, view);
                item.level = Utils.clamp01(value / 100f);
                updater.onResult(true);
            });
        }
    }

    public void addSteps(List<? extends Describable> picked) {
        for (Describable item : picked) {
            // Each picked scene becomes a new step at level 1.0, shown as 100%; a single
            // saveScenes follows all the adds.
            ConditionalSceneItem step = new ConditionalSceneItem(Casa.instance, (Scene2) item);
            step.level = 1.0f;
            scene.addConditionItem(step);
        }
        saveScenes();
    }
}
