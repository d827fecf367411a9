/*
 * Shows and edits what one input of a unit does. The rows are the action type, an entry to its
 * options page and one row per parameter the type takes, and each row's tag says what a click
 * edits. The type row offers every ControlActionType by name. The options row opens an ItemPage
 * for the same unit and action. A parameter row either flips a yes/no value in place or opens a
 * SelectionPage over the network's units, cells or scenes, whose handler receives the parameter
 * and the selection mode. Every change ends in updateAction, which marks the unit dirty and
 * refreshes the page.
 */
package app.ui.handlers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.model.ActionParameter;
import app.model.ActionParameterType;
import app.model.Cell;
import app.model.CellType;
import app.model.ControlActionType;
import app.model.ControlBase;
import app.model.Describable;
import app.model.Unit;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What one input of a unit does: its action type and the targets the type needs. Each change is
 * stored in the unit, which saves its network.
 */
public class ActionEditPage extends RowListPage {
    public Unit unit;
    public ControlBase action;

    public void setAction(Unit unit, ControlBase action) {
        this.unit = unit;
        this.action = action;
    }

    /**
     * The parameters an action type takes.
     */
    public static ActionParameter[] parametersFor(ControlActionType type) {
        // Types without a case get an empty array, so their page has only the type and options
        // rows.
        switch (type) {
            case ControlActionTypeControlUnit:
                return new ActionParameter[]{ActionParameter.ActionParameterUnit, ActionParameter.ActionParameterFadeTime};
            case ControlActionTypeControlGroup:
                return new ActionParameter[]{ActionParameter.ActionParameterGroup, ActionParameter.ActionParameterIncludeOffUnits};
            case ControlActionTypeControlScene:
                return new ActionParameter[]{ActionParameter.ActionParameterScene};
            case ControlActionTypeCycleScenes:
            case ControlActionTypeToggleScenes:
            case ControlActionTypeControlScenes:
                return new ActionParameter[]{ActionParameter.ActionParameterSceneList};
            case ControlActionTypeControlNetwork:
                return new ActionParameter[]{ActionParameter.ActionParameterIncludeOffUnits};
            default:
                return new ActionParameter[0];
        }
    }

    public static String typeName(ControlActionType type) {
        // Strips the shared prefix, for example ControlActionTypeControlScene gives
        // "ControlScene"; every constant name must begin with the prefix.
        return type.name().substring("ControlActionType".length());
    }

    @Override
    public CharSequence getTitle() {
        return unit != null ? unit.name() : null;
    }

    @Override
    public void setupViews() {
        // setAction has to be called, and the rows created, before anything is shown.
        if (rows == null || action == null) {
            return;
        }
        rows.removeAllViews();
        addRow(Utils.getString(Casa.instance, R.string.unit_action) + ": " + typeName(action.getActionType()), "type");
        addRow(Utils.getString(Casa.instance, R.string.unit_actionOptions), "options");
        for (ActionParameter parameter : parametersFor(action.getActionType())) {
            // Scene lists are shown through the action's own describe() instead of the value
            // stored under the parameter.
            Object value = parameter.type == ActionParameterType.ActionParameterTypeSceneList ? action.describe() : action.parameters.get(parameter);
            // Describable values show their name, other values their string form, and a missing
            // value shows an empty text.
            String text = value instanceof Describable ? ((Describable) value).name() : value != null ? String.valueOf(value) : "";
            addRow(Utils.getString(Casa.instance, parameter.textRes) + ": " + text, parameter);
        }
    }

    /**
     * Stores the changed action with the unit and shows it.
     */
    public void updateAction() {
        unit.markDirty(true, true);
        Utils.refreshPage(this);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("type".equals(tag)) {
            // The names follow the order of VALUES, so the dialog's item index picks the same
            // constant back out.
            String[] names = new String[ControlActionType.VALUES.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = typeName(ControlActionType.VALUES[i]);
            }
            AlertDialog.Builder builder = Utils.createDialog(Casa.instance, R.string.unit_action, null, -1, null, -1, null, R.string.btn_cancel, null);
            builder.setItems(names, (dialog, which) -> {
                // Choosing an item closes the dialog without going through its buttons, so the
                // shared showing flag is reset here.
                Utils.dialogShowing = false;
                action.setActionType(ControlActionType.VALUES[which]);
                updateAction();
            });
            Utils.showDialog(Casa.instance, "actionType", builder, true);
        } else if ("options".equals(tag)) {
            ItemPage page = (ItemPage) BasePage.createPage(ItemPage.class.getName(), this, view, null);
            veldenia.ambi.pages.UI.showPage(page, "ItemPage", true, true);
            // The options page receives unit and action only after it has been shown.
            page.setAction(unit, action);
        } else if (tag instanceof ActionParameter) {
            editParameter((ActionParameter) tag);
        }
    }

    public final void editParameter(ActionParameter parameter) {
        List<Describable> items = new ArrayList<>();
        SceneSelectMode mode = SceneSelectMode.SceneSelectModeSingle;
        switch (parameter.type) {
            case ActionParameterTypeUnit:
                // Every unit of the network is wrapped in a unit-type cell carrying its id, so
                // units appear in the same Describable list as groups.
                for (Unit target : unit.network.getUnits()) {
                    Cell cell = new Cell(unit.network, CellType.CellTypeUnit);
                    cell.unit = target;
                    cell.id = target.id;
                    items.add(cell);
                }
                break;
            case ActionParameterTypeGroup:
                items.addAll(unit.network.getCells());
                break;
            case ActionParameterTypeSceneList:
                // Scene lists let several scenes be picked and keep their order; the plain scene
                // parameter stays single choice.
                mode = SceneSelectMode.SceneSelectModeMultipleOrdered;
                items.addAll(unit.network.getScenes());
                break;
            case ActionParameterTypeScene:
                items.addAll(unit.network.getScenes());
                break;
            case ActionParameterTypeYesNo:
                // Toggles in place: a missing or false value becomes true, and true becomes false.
                action.setParameter(parameter, !Boolean.TRUE.equals(action.parameters.get(parameter)));
                updateAction();
                return;
            default:
                // Other parameter types, such as fade time, open no editor here.
                return;
        }
        SelectionPage.show(this, parameter.textRes, items, null, mode, new SelectionHandler2(this, parameter, mode));
    }
}
