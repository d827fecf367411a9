/*
 * Opens a UnitPage in luminaire mode once a state result arrives. It acts only on a true result
 * while the activity is not closing. It looks up the unit by id in the network and stores it in
 * the dispatcher. The anchor for the page is the dispatcher's own view. If there is none, it is
 * the view of a cell in the edit page's adapter that shows the same unit, and failing that a new
 * blank View.
 */
package app.ui.handlers;

import android.graphics.Rect;
import android.view.View;

import app.ble.gateway.core.StateCallback;
import app.model.Cell;
import app.model.Network;
import app.model.Unit;

import veldenia.ambi.pages.UI;

import java.util.Objects;

public final class UnitPageOpener2
implements StateCallback {
    public final TouchDispatcher holder;
    public final Network network;
    public final int unitId;
    public final UnitEditPage page;
    public final BasePage parent;

    public UnitPageOpener2(TouchDispatcher dispatcher, Network network, int n, UnitEditPage pageHost, BasePage baseFragment) {
        this.holder = dispatcher;
        this.network = network;
        this.unitId = n;
        this.page = pageHost;
        this.parent = baseFragment;
    }

    @Override
    public final void onResult(boolean bl) {
        TouchDispatcher dispatcher = this.holder;
        Network network = this.network;
        int n = this.unitId;
        UnitEditPage pageHost = this.page;
        BasePage parentPage = this.parent;
        Objects.requireNonNull(dispatcher);
        if (bl && !dispatcher.activity.isClosing()) {
            Unit unit = network.getUnit(n);
            // An id that is not in the network opens nothing and leaves dispatcher.unit unchanged.
            if (unit != null) {
                dispatcher.unit = unit;
                View anchor = dispatcher.view;
                // Without an own view, open the page from the cell that shows the same unit
                findAnchor: {
                    // The search runs only when the dispatcher has no view and an edit page was
                    // given.
                    if (anchor == null && pageHost != null) {
                        UnitEditPage.CellAdapter adapter = pageHost.adapter;
                        if (adapter != null) {
                            for (TouchDispatcher other : adapter.getItems()) {
                                Cell cell = other.cell;
                                Unit otherUnit = cell != null ? cell.unit : null;
                                if (otherUnit != null) {
                                    if (otherUnit != unit) {
                                        // Another cell shows the same unit if it holds the same
                                        // object, or a unit with the same id in a network with an
                                        // equal uuid. Objects.equals also counts two null uuids as
                                        // equal.
                                        if (!Objects.equals(otherUnit.network.uuid, unit.network.uuid) || otherUnit.id != unit.id) {
                                            continue;
                                        }
                                    }
                                    anchor = other.view;
                                    break findAnchor;
                                }
                            }
                        }
                        // When no cell matches, the anchor stays null and is replaced below.
                        anchor = null;
                    }
                }
                // A fresh View stands in when no anchor was found, so createPage always receives a
                // view.
                View view = anchor == null ? new View(dispatcher.activity) : anchor;
                Rect rect = BasePage.pageSize(400, 640);
                BasePage lampPage = BasePage.createPage(UnitPage.class.getName(), parentPage, view, rect);
                UI.showPage(lampPage, "lampPage", true, false);
                ((UnitPage) lampPage).showUnit(dispatcher.unit, UnitPageMode.UnitPageModeLuminaire, null);
            }
        }
    }
}
