/*
 * Lists the network's group cells by name and expands the selected one into its units, followed by
 * rows for editing members and making a scene. setNetwork must run first: it collects the root
 * cell's group-type children into cells and sorts them. Row tags drive onClick. A Cell selects
 * that group, and "add" opens a name dialog handled by GroupNameClickListener. "members" opens a
 * multi-select of all units whose result goes to setMembers, and "scene" opens a single-select of
 * scenes handled by SelectionHandler. Each change marks the network changed and sends a model
 * event to the UI.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.Cell;
import app.model.CellType;
import app.model.Describable;
import app.model.ModelEvent;
import app.model.Network;
import app.model.Scene2;
import app.model.Unit;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a network. Add asks for a name and selects the group of that name, made when
 * there is none; the selected group's lamps can be picked, and a scene can take them all.
 */
public class GroupPage extends RowListPage {
    public Network network;
    /**
     * Rebuilt from scratch by each setNetwork call, in name order.
     */
    public final List<Cell> cells = new ArrayList<>();
    public Cell currentCell;
    public boolean dirty;
    public final GroupAdapter adapter = new GroupAdapter();

    /**
     * Puts the selected group's lamps into a scene.
     */
    public class GroupAdapter {
        public void select(Scene2 scene) {
            // With no group selected, the scene is left unchanged and nothing is sent.
            if (currentCell != null) {
                for (Unit unit : currentCell.getUnits()) {
                    scene.addUnit(unit);
                }
                // The scene is sent once, after all of the group's units have been added.
                network.sendScene(scene, true);
            }
        }
    }

    public void setNetwork(Network network) {
        this.network = network;
        cells.clear();
        for (Cell cell : network.rootCell.getChildren()) {
            if (cell.type == CellType.CellTypeGroup) {
                cells.add(cell);
            }
        }
        cells.sort(NameComparator.INSTANCE);
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.groups_title);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
    }

    @Override
    public void setupViews() {
        if (rows == null || network == null) {
            return;
        }
        rows.removeAllViews();
        for (Cell cell : cells) {
            TextView row = addRow(cell.name(), cell);
            // Only the selected group is highlighted and expanded.
            row.setSelected(cell == currentCell);
            row.setBackgroundColor(Utils.getColor(Casa.instance, cell == currentCell ? R.color.highlightColor : R.color.white));
            if (cell == currentCell) {
                for (Unit unit : cell.getUnits()) {
                    // Unit rows are indented by two spaces and have null tags, so tapping them
                    // matches no branch in onClick.
                    addRow("  " + unit.name(), null);
                }
                addRow(Utils.getString(Casa.instance, R.string.scenes_members), "members");
                addRow(Utils.getString(Casa.instance, R.string.groups_toScene), "scene");
            }
        }
    }

    /**
     * The row of the selected group, if it is shown.
     */
    public View getCellView() {
        // Returns null before the rows exist, and also when no row carries that tag.
        return rows != null ? rows.findViewWithTag(currentCell) : null;
    }

    /**
     * Shows currentCell as the selected group; a new one joins the network first.
     */
    public void selectCell(View view, boolean newCell) {
        // currentCell must already be set. A new cell gets an id one above the highest id in
        // network.getCells(), and at least 1; for example, ids 2 and 5 give 6, and no cells give
        // 1.
        if (newCell) {
            int id = 1;
            for (Cell cell : network.getCells()) {
                id = Math.max(id, cell.id + 1);
            }
            currentCell.id = id;
            network.rootCell.addChild(currentCell);
            network.markChanged();
            network.dispatchToUi(ModelEvent.cellWasAdded, currentCell);
        }
        // The redraw shows currentCell expanded and highlighted.
        dirty = true;
        Utils.refreshPage(this);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("add".equals(tag)) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_scene_name, null);
            EditText field = (EditText) dialogView.findViewById(R.id.scene_name);
            // The OK listener reads the name from field; Cancel has no listener and just closes
            // the dialog.
            AlertDialog.Builder builder = Utils.createDialog(Casa.instance, R.string.groups_name, null, -1, null, R.string.btn_ok, new GroupNameClickListener(this, field), R.string.btn_cancel, null);
            builder.setView(dialogView);
            Utils.showDialog(Casa.instance, "groupName", builder, true);
        } else if (tag instanceof Cell) {
            currentCell = (Cell) tag;
            selectCell(view, false);
        } else if ("members".equals(tag)) {
            List<Cell> units = new ArrayList<>();
            List<Cell> members = new ArrayList<>();
            List<Unit> current = currentCell.getUnits();
            for (Unit unit : network.getUnits()) {
                // Each unit is wrapped in a fresh unit-type Cell carrying the unit's id, so both
                // lists handed to the picker hold Cells.
                Cell cell = new Cell(network, CellType.CellTypeUnit);
                cell.unit = unit;
                cell.id = unit.id;
                units.add(cell);
                // Units already in the group start out checked; this depends on how Unit defines
                // equality for contains.
                if (current.contains(unit)) {
                    members.add(cell);
                }
            }
            SelectionPage.show(this, R.string.scenes_members, units, members, SceneSelectMode.SceneSelectModeMultiple, this::setMembers);
        } else if ("scene".equals(tag)) {
            // null preselects no scene.
            SelectionPage.show(this, R.string.tab_scenes, network.getScenes(), null, SceneSelectMode.SceneSelectModeSingle, new SelectionHandler(this));
        }
    }

    /**
     * The picked lamps become the selected group's lamps.
     */
    public void setMembers(List<? extends Describable> picked) {
        // Clearing and refilling under the children lock keeps readers that lock the same list
        // from seeing it half filled.
        synchronized (currentCell.children) {
            currentCell.children.clear();
            for (Describable item : picked) {
                // Every picked item must be a Cell, as the members picker supplies; any other type
                // throws ClassCastException.
                currentCell.children.add((Cell) item);
            }
        }
        network.markChanged();
        network.dispatchToUi(ModelEvent.cellWasChanged, currentCell);
    }
}
