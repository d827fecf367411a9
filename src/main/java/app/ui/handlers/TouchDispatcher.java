package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.Device;
import app.model.AccessRole;
import app.model.Cell;
import app.model.CellType;
import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a unit grid: a unit, a group or all units. A tap on the icon switches it, a long
 * press opens the dimmer and a drag then dims, a tap on the name opens the unit's page. In edit
 * mode a tap offers to remove the unit, in select mode it picks the unit. A network's cell (on
 * the Networks tab) opens the network.
 */
public class TouchDispatcher implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * The grid the cell belongs to; null for cells shown elsewhere (the photo strip).
     */
    public final UnitEditPage page;
    public final BasePage parentPage;
    public final Casa activity;
    public final Casa host;
    public final Device connection;
    public Cell cell;
    public Unit unit;
    /**
     * The unit a removal waits for.
     */
    public Unit pendingUnit;
    public ViewGroup view;
    public View touchView;
    public View target;
    public TextView label;
    public ImageView icon;
    /**
     * The grid of a group's cells, and the view it sits in, while the group is open.
     */
    public GridView groupGrid;
    public ViewGroup container;
    public UnitViewMode viewMode = UnitViewMode.UnitViewModeNormal;
    public boolean clickable = true;
    public boolean selected;
    /**
     * True while a long press has the dimmer open.
     */
    public boolean dimming;
    public final List<TouchDispatcher> targets = new ArrayList<>();

    public TouchDispatcher(UnitEditPage page, BasePage parentPage, Casa activity, Device connection) {
        this.page = page;
        this.parentPage = parentPage;
        this.activity = activity;
        this.host = activity;
        this.connection = connection;
    }

    /**
     * Shows cell in view (a unit layout); parent is the cell's group dispatcher, if any.
     */
    public void bind(Cell cell, ViewGroup view, UnitViewMode mode, TouchDispatcher parent, boolean selected, Unit pending) {
        this.cell = cell;
        this.unit = cell.type == CellType.CellTypeUnit ? cell.unit : null;
        this.view = view;
        this.viewMode = mode;
        this.selected = selected;
        this.pendingUnit = pending;
        if (parent != null) {
            parent.targets.add(this);
        }
        label = (TextView) view.findViewById(R.id.unit_label);
        icon = (ImageView) view.findViewById(R.id.lamp_icon);
        target = icon;
        touchView = view;
        view.setTag(this);
        label.setText(cell.name());
        label.setOnClickListener(this);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(this);
        icon.setOnTouchListener(this);
        if (cell.getIcon() != null) {
            icon.setImageBitmap(cell.getIcon());
        }
        view.post(new LayoutListenerRunnable(this));
        update();
    }

    public List<TouchDispatcher> getTargets() {
        return targets;
    }

    /**
     * Shows the on/off state and the selection.
     */
    public void update() {
        if (view == null) {
            return;
        }
        boolean on = cell.type == CellType.CellTypeUnit ? unit != null && unit.isOn() : cell.isOn();
        icon.setAlpha(on ? 1f : 0.4f);
        view.setSelected(selected);
        view.setBackgroundColor(Utils.getColor(activity, selected ? R.color.highlightColor : android.R.color.transparent));
    }

    public Network getNetwork() {
        return cell.network;
    }

    @Override
    public void onClick(View v) {
        if (!clickable || activity.isClosing()) {
            return;
        }
        Network network = getNetwork();
        if (viewMode == UnitViewMode.UnitViewModeSelectSingle) {
            if (page != null) {
                page.onCellSelected(this);
            }
        } else if (viewMode == UnitViewMode.UnitViewModeEdit) {
            if (unit != null && network != null) {
                pendingUnit = unit;
                network.requestAccess(false, AccessRole.RoleManager, 1, new UnpairConfirmCallback(this), false);
            }
        } else if (v == label && unit != null && network != null) {
            network.requestAccess(false, AccessRole.RoleUser, 1, new UnitPageOpener2(this, network, unit.id, page, page != null ? page.parentPage : parentPage), false);
        } else if (v == label && cell.type == CellType.CellTypeGroup && page != null) {
            page.showContent(page.network, page.site, cell);
        } else if (cell.type == CellType.CellTypeRoot && network != null) {
            // a network of the site's grid opens
            network.requestAccess(false, AccessRole.RoleUser, 1, new ShowPageCallback(activity.ui, network), false);
        } else {
            CasaLog.info(this + " switch " + cell);
            cell.apply();
            update();
        }
    }

    /**
     * A long press opens the dimmer for the cell's unit; the drag that follows dims it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!clickable || viewMode != UnitViewMode.UnitViewModeNormal || unit == null) {
            return false;
        }
        activity.ui.showUnitPopup(unit, true, v);
        dimming = true;
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (dimming && activity.ui.getTouchTarget() != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dimming = false;
                activity.ui.closeUnitPopup();
                update();
                return true;
            }
            activity.ui.getTouchTarget().forwardTouch(unit, event);
            return event.getActionMasked() == MotionEvent.ACTION_MOVE;
        }
        return false;
    }

    @Override
    public String toString() {
        return "TouchDispatcher(" + cell + ")";
    }
}
