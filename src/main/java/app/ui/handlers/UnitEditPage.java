package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import app.model.AccessRole;
import app.model.Cell;
import app.model.CellType;
import app.model.ModelEvent;
import app.model.Network;
import app.model.SensorState;
import app.model.Site;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit grid: the cells of a network's group (its units, groups and all units). In edit mode
 * add picks a unit of the network that no cell shows yet, a tap on a unit removes it. In select
 * mode a tap picks the unit for the page that opened the grid (the delegate). On the Networks tab
 * it is the grid of the site's networks: a tap opens one, add attaches another to the site.
 */
public class UnitEditPage extends BasePage {
    /**
     * The last fixture id read from a unit, kept in the "templateId" file.
     */
    public static int lastFixtureId;

    public UnitViewMode viewMode = UnitViewMode.UnitViewModeNormal;
    public Network network;
    public Site site;
    public Cell cell;
    public GridPage gridPage;
    /**
     * The page a pick in select mode goes to.
     */
    public GridPage delegate;
    /**
     * Only the cells it accepts are offered in select mode; null offers all units.
     */
    public Predicate filter;
    public CellAdapter adapter;
    public GridView grid;
    /**
     * Holds the cells' dispatchers as its targets.
     */
    public TouchDispatcher touchDispatcher;
    /**
     * The cell whose dimmer is open, and the view of the open group.
     */
    public TouchDispatcher activeTouch;
    public View groupView;
    private View.OnLayoutChangeListener groupLayoutListener;

    /**
     * The cells of the grid, each with its dispatcher.
     */
    public class CellAdapter extends BaseAdapter {
        public final List<TouchDispatcher> items = new ArrayList<>();

        public List<TouchDispatcher> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TouchDispatcher dispatcher = items.get(position);
            ViewGroup view = convertView instanceof ViewGroup ? (ViewGroup) convertView : (ViewGroup) getLayoutInflater().inflate(R.layout.unit, parent, false);
            dispatcher.bind(dispatcher.cell, view, viewMode, null, false, null);
            return view;
        }
    }

    public void setViewMode(UnitViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void bind(Network network, Site site, Cell cell) {
        this.network = network;
        this.site = site;
        this.cell = cell;
    }

    public void setup(Network network, Site site, Cell cell) {
        bind(network, site, cell);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(Casa.instance);
        grid = new GridView(Casa.instance);
        grid.setNumColumns(3);
        grid.setOnTouchListener(new TouchDismissListener(this));
        root.addView(grid);
        adapter = new CellAdapter();
        grid.setAdapter(adapter);
        return root;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        if (showsSite()) {
            bar.setTitle(site.siteName);
        } else if (network != null) {
            bar.setTitle(cell != null && cell.type == CellType.CellTypeGroup ? cell.name() : network.name);
        }
        if (viewMode == UnitViewMode.UnitViewModeSelectSingle || (cell != null && cell.type == CellType.CellTypeGroup)) {
            bar.addButton(Utils.getString(Casa.instance, R.string.btn_close), "back", null, this, true);
        }
        if (viewMode == UnitViewMode.UnitViewModeEdit) {
            bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
            if (!showsSite()) {
                bar.addButton(Utils.getString(Casa.instance, R.string.groups_title), "groups", null, this, true);
            }
            bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
        } else if (viewMode == UnitViewMode.UnitViewModeNormal && isEditable()) {
            bar.addButton(Utils.getString(Casa.instance, R.string.btn_edit_android), "edit", null, this, true);
        }
        return true;
    }

    @Override
    public void setupViews() {
        refreshList();
    }

    /**
     * True on the Networks tab, where the page shows the networks of its site.
     */
    public boolean showsSite() {
        return site != null && parentPage instanceof MainFragment && ((MainFragment) parentPage).getNetworkPage() == this;
    }

    /**
     * The cells shown: on the Networks tab a cell for each network of the site, in select mode a
     * cell for each unit the filter accepts, else the children of the shown group (the network's
     * root when none).
     */
    public List<Cell> getCells() {
        List<Cell> cells = new ArrayList<>();
        if (showsSite()) {
            for (Network siteNetwork : site.networks) {
                Cell networkCell = new Cell(siteNetwork, CellType.CellTypeRoot);
                networkCell.name = siteNetwork.name;
                cells.add(networkCell);
            }
            return cells;
        }
        if (network == null) {
            return cells;
        }
        if (viewMode == UnitViewMode.UnitViewModeSelectSingle) {
            for (Unit unit : network.getUnits()) {
                unit.useCount = network.rootCell.countUses(unit);
                Cell unitCell = new Cell(network, CellType.CellTypeUnit);
                unitCell.unit = unit;
                unitCell.id = unit.id;
                if (filter == null || filter.accept(unitCell)) {
                    cells.add(unitCell);
                }
            }
            return cells;
        }
        Cell shown = cell != null ? cell : network.rootCell;
        cells.addAll(shown.getChildren());
        return cells;
    }

    public void refreshList() {
        if (adapter == null) {
            return;
        }
        touchDispatcher = new TouchDispatcher(this, parentPage, Casa.instance, null);
        adapter.items.clear();
        for (Cell c : getCells()) {
            TouchDispatcher dispatcher = new TouchDispatcher(this, parentPage, Casa.instance, null);
            dispatcher.cell = c;
            adapter.items.add(dispatcher);
            touchDispatcher.targets.add(dispatcher);
        }
        if (groupLayoutListener != null) {
            grid.removeOnLayoutChangeListener(groupLayoutListener);
            groupLayoutListener = null;
        }
        groupView = cell != null && cell.type == CellType.CellTypeGroup ? grid : null;
        if (groupView != null) {
            // an open group lays its cells out in two columns
            touchDispatcher.groupGrid = grid;
            touchDispatcher.container = (ViewGroup) getView();
            groupLayoutListener = new GroupGridLayoutListener(touchDispatcher);
            grid.addOnLayoutChangeListener(groupLayoutListener);
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isEditable() {
        return network != null && network.canModify();
    }

    public void applyEditMode() {
        for (TouchDispatcher dispatcher : adapter.items) {
            dispatcher.viewMode = viewMode;
        }
        setupDialogButtons(false);
    }

    public void refreshContent() {
        refreshList();
    }

    public void updateContent() {
        Utils.refreshPage(this);
    }

    public void invalidatePage() {
        setupDialogButtons(false);
        if (grid != null) {
            grid.invalidateViews();
        }
    }

    public void showContent(Network network, Site site, Cell cell) {
        bind(network, site, cell);
        refreshList();
        invalidatePage();
    }

    /**
     * Opens the page of the first unit of the fixture type.
     */
    public void showFixture(SensorState fixture) {
        if (network == null) {
            return;
        }
        for (Unit unit : network.getUnits()) {
            if (unit.fixture == fixture) {
                BasePage page = BasePage.createPage(UnitPage.class.getName(), this, null, BasePage.pageSize(400, 640));
                UI.showPage(page, "lampPage", true, false);
                ((UnitPage) page).showUnit(unit, UnitPageMode.UnitPageModeLuminaire, null);
                return;
            }
        }
    }

    /**
     * Puts a cell for the unit into group (the shown group when null); a site becomes the page's.
     */
    public void addUnit(Unit unit, Site site, Cell group) {
        if (site != null) {
            this.site = site;
        }
        if (unit != null && network != null) {
            Cell target = group != null ? group : cell != null ? cell : network.rootCell;
            Cell unitCell = new Cell(network, CellType.CellTypeUnit);
            unitCell.unit = unit;
            unitCell.id = unit.id;
            target.addChild(unitCell);
            network.markChanged();
            network.dispatchToUi(ModelEvent.cellWasAdded, unitCell);
        }
    }

    /**
     * Continues the add once the domain is enabled: the grid of the network's free units.
     */
    public void proceed() {
        // with every unit of the network in the grid, new units are paired
        boolean placed = true;
        for (Unit unit : network.getUnits()) {
            placed &= network.rootCell.countUses(unit) > 0;
        }
        if (placed) {
            PairingPage pairing = (PairingPage) BasePage.createPage(PairingPage.class.getName(), this, null, BasePage.pageSize(400, 600));
            pairing.network = network;
            UI.showPage(pairing, "PairingPage", true, false);
            return;
        }
        UnitEditPage picker = (UnitEditPage) BasePage.createPage(UnitEditPage.class.getName(), this, null, BasePage.pageSize(400, 600));
        picker.setViewMode(UnitViewMode.UnitViewModeSelectSingle);
        picker.setup(network, site, cell);
        picker.filter = UnitNotInUseFilter.INSTANCE;
        UI.showPage(picker, "UnitGridPageSelect", true, false);
    }

    /**
     * A pick in select mode: to the delegate, or into the grid that opened this one.
     */
    public void onCellSelected(TouchDispatcher dispatcher) {
        CasaLog.info(this + " selected " + dispatcher.unit);
        if (delegate != null) {
            delegate.setSelection(dispatcher.unit);
            if (!delegate.isCloseable()) {
                return;
            }
        } else if (parentPage instanceof UnitEditPage) {
            UnitEditPage owner = (UnitEditPage) parentPage;
            owner.addUnit(dispatcher.unit, null, owner.cell);
        }
        Utils.navigate(Casa.instance, parentPage, this);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("edit".equals(tag)) {
            network.requestAccess(false, AccessRole.RoleManager, 1, new EditModeCallback(this), false);
        } else if ("done".equals(tag)) {
            setViewMode(UnitViewMode.UnitViewModeNormal);
            updateContent();
        } else if ("add".equals(tag) && showsSite()) {
            NetworkPickerPage picker = (NetworkPickerPage) BasePage.createPage(NetworkPickerPage.class.getName(), this, null, null);
            UI.showPage(picker, "NetworkPickerPage", true, true);
            picker.site = site;
        } else if ("add".equals(tag)) {
            Domain domain = Casa.instance.domain;
            if (network.isDemo() && !domain.demoDisabled) {
                Utils.showDialog(Casa.instance, "enableDomain", R.string.msg_enableDomain, R.string.btn_ok, new DomainEnableClickListener(this), R.string.btn_cancel, new DomainEnableClickListener(this));
            } else {
                proceed();
            }
        } else if ("groups".equals(tag)) {
            GroupPage page = (GroupPage) BasePage.createPage(GroupPage.class.getName(), this, view, null);
            UI.showPage(page, "GroupPage", true, true);
            page.setNetwork(network);
        } else if ("back".equals(tag)) {
            if (viewMode != UnitViewMode.UnitViewModeSelectSingle && cell != null && cell.type == CellType.CellTypeGroup) {
                showContent(network, site, null);
            } else {
                Utils.navigate(Casa.instance, parentPage, this);
            }
        }
    }

    @Override
    public void onUnitAdded(Unit unit) {
        refreshList();
    }

    @Override
    public void onUnitRemoved(Unit unit) {
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Casa.instance.domain.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Casa.instance.domain.removeListener(this);
    }
}
