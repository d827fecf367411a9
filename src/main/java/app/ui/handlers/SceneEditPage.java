/*
 * Edits one scene, building a list with actions at the top and bottom and a level slider between
 * them for each member unit that has a dimmer. onClick sends each tagged row to its action.
 * Renaming, membership changes and slider moves change the scene, mark the page modified and send
 * the scene through its network. setScene must run before the page is shown, because almost every
 * method reads scene and its network.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.model.AccessRole;
import app.model.Cell;
import app.model.CellType;
import app.model.Describable;
import app.model.FixtureControl2;
import app.model.FixtureControlType;
import app.model.Network;
import app.model.Scene;
import app.model.Scene2;
import app.model.Unit;
import app.util.InputDialogClickListener;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A regular or animation scene: apply, its member units and the level each takes, rename, its
 * settings, copy and delete. A member's level is set on the unit and taken into the scene.
 */
public class SceneEditPage extends RowListPage implements ValueModel.Listener {
    /**
     * Receives the timer an edit page hands back; null when it was cancelled.
     */
    public interface SceneCallback {
        void onResult(Scene result);
    }

    /**
     * Receives a timer once it is loaded.
     */
    public interface LoadCallback {
        void onLoaded(Scene scene);
    }

    /**
     * Set by setScene; most methods dereference it and its network.
     */
    public Scene2 scene;
    /**
     * The scene a photo shown over this page adds its units to.
     */
    public Scene2 activeScene;
    /**
     * The scenes of the network the page copies into.
     */
    public List<Scene2> sceneList = new ArrayList<>();
    /**
     * Set by every edit that sends the scene.
     */
    public boolean modified;

    public void setScene(Scene2 scene) {
        this.scene = scene;
        this.activeScene = scene;
        // A scene without a network gets an empty copy list.
        sceneList = scene.network != null ? scene.network.getScenes() : new ArrayList<>();
    }

    public Network getController() {
        return scene.network;
    }

    /**
     * Adds scene to the list and to the network, which names it and sends it.
     */
    public static void addScene(Scene2 scene, List<Scene2> list, Network network) {
        list.add(scene);
        // The scene goes into the caller's list first, then into the network.
        network.attachScene(scene, 0, true);
    }

    @Override
    public CharSequence getTitle() {
        // A scene with no name gives an empty title, which replaces the bar's title; with no scene
        // at all, null leaves the title shown.
        return scene != null ? Utils.emptyIfNull(scene.name()) : null;
    }

    @Override
    public void setupViews() {
        // rows exists only after createView, and scene only after setScene.
        if (rows == null || scene == null) {
            return;
        }
        rows.removeAllViews();
        addRow(R.string.scenes_apply, "apply");
        addRow(R.string.scenes_rename, "rename");
        addRow(R.string.scenes_members, "members");
        for (Unit unit : scene.getMemberUnits()) {
            // Members without a dimmer get no slider row.
            FixtureControl2 dimmer = unit.findControl(FixtureControlType.FixtureControlTypeDimmer);
            if (dimmer != null) {
                View item = getLayoutInflater().inflate(R.layout.device_control_slider, rows, false);
                // The unit is wrapped in a unit cell because the slider model works on cells.
                Cell cell = new Cell(unit.network, CellType.CellTypeUnit);
                cell.unit = unit;
                ValueModel model = new ValueModel(this, dimmer, item, cell, true, Casa.instance);
                model.label.setText(unit.name());
                rows.addView(item);
            }
        }
        addRow(R.string.scenes_settings, "settings");
        addRow(R.string.scenes_copy, "copy");
        addRow(R.string.scenes_copyToNetwork, "copyTo");
        addRow(R.string.btn_delete, "delete");
    }

    /**
     * A member's level changed on its unit: the scene takes the unit's state.
     */
    @Override
    public void onLevelSet(ValueModel model, float level) {
        for (Unit unit : model.group.getFixtures()) {
            scene.addUnit(unit);
        }
        // Each slider change sends the whole scene again.
        modified = true;
        scene.network.sendScene(scene, false);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("apply".equals(tag)) {
            // Applies the scene at full level, 1.0.
            SceneTile.apply(scene, 1.0f);
        } else if ("rename".equals(tag)) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_scene_name, null);
            EditText field = (EditText) dialogView.findViewById(R.id.scene_name);
            field.setText(scene.name);
            AlertDialog.Builder builder = Utils.createDialog(Casa.instance, R.string.scenes_rename, null, -1, null, R.string.btn_ok, new InputDialogClickListener(field, (ok, text) -> {
                // Cleared first, so that a cancelled or blank entry also leaves the dialog flag
                // off.
                Utils.dialogShowing = false;
                String name = (String) text;
                // A blank name leaves the scene unchanged; the refresh after a rename puts the new
                // name in the title.
                if (ok && Utils.hasText(name)) {
                    scene.setName(name);
                    modified = true;
                    scene.network.sendScene(scene, true);
                    Utils.refreshPage(this);
                }
            }), R.string.btn_cancel, null);
            builder.setView(dialogView);
            Utils.showDialog(Casa.instance, "renameScene", builder, true);
        } else if ("members".equals(tag)) {
            List<Cell> cells = new ArrayList<>();
            List<Cell> members = new ArrayList<>();
            for (Unit unit : scene.network.getUnits()) {
                Cell cell = new Cell(unit.network, CellType.CellTypeUnit);
                cell.unit = unit;
                // Fresh cells are built on each open; members holds the very same Cell objects as
                // cells, so the selection page can match them.
                cell.id = unit.id;
                cells.add(cell);
                if (scene.containsUnit(unit)) {
                    members.add(cell);
                }
            }
            // The picked cells come back through setMembers.
            SelectionPage.show(this, R.string.scenes_members, cells, members, SceneSelectMode.SceneSelectModeMultiple, this::setMembers);
        } else if ("settings".equals(tag)) {
            SceneSettingsFragment page = (SceneSettingsFragment) BasePage.createPage(SceneSettingsFragment.class.getName(), this, null, null);
            UI.showPage(page, "SceneSettings", true, true);
            // The scene is handed over only after the settings page is shown.
            page.openScene(scene, true);
        } else if ("copy".equals(tag)) {
            // Copying needs manager access, which is requested first.
            scene.network.requestAccess(false, AccessRole.RoleManager, 1, new ApplyStateCallback2(this, 1, Casa.instance, 0), false);
        } else if ("copyTo".equals(tag)) {
            ScenePage page = (ScenePage) BasePage.createPage(ScenePage.class.getName(), this, null, null);
            UI.showPage(page, "ScenePage", true, true);
            page.setScene(scene);
        } else if ("delete".equals(tag)) {
            Utils.showDialog(Casa.instance, "deleteScene", R.string.scenes_reallyDelete, R.string.btn_yes, (dialog, which) -> {
                Utils.dialogShowing = false;
                // The scene is removed from the network, and the page then leaves because it has
                // nothing left to show.
                scene.network.removeSceneElement(scene);
                Utils.navigate(Casa.instance, parentPage, this);
            }, R.string.btn_no, null);
        }
    }

    /**
     * The picked units become the members: new ones join with their current state.
     */
    public void setMembers(List<? extends Describable> picked) {
        List<Unit> units = new ArrayList<>();
        for (Describable item : picked) {
            // Each picked item is cast to Cell, which holds for the cells built in the members
            // branch.
            units.add(((Cell) item).unit);
        }
        // Units no longer picked are removed first; then any new ones are added. For example,
        // members {A, B} picked as {B, C} lose A, keep B and gain C.
        for (Unit unit : scene.getMemberUnits()) {
            if (!units.contains(unit)) {
                scene.removeUnit(unit);
            }
        }
        for (Unit unit : units) {
            if (!scene.containsUnit(unit)) {
                scene.addUnit(unit);
            }
        }
        modified = true;
        // The scene is sent once, after all membership changes.
        scene.network.sendScene(scene, true);
    }
}
