/*
 * Holds a network and the subset of its units that have a button or push-button control.
 * setupViews re-filters that subset and draws one row per unit, tagged with the Unit. A tap asks
 * for user access, with UnitPageOpener as the callback. A long press asks for manager access, with
 * NetworkConnectCallback holding the pressed unit. Back returns to the parent page.
 */
package app.ui.handlers;

import android.view.View;

import app.model.AccessRole;
import app.model.FixtureControlType;
import app.model.Network;
import app.model.Unit;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The switches of a network: a tap opens the switch's page, a long press removes it (unpaired
 * first when its device is connected).
 */
public class UnitsPage extends RowListPage implements View.OnLongClickListener {
    public Network network;
    public final List<Unit> units = new ArrayList<>();
    /**
     * True while the page waits for a switch to be pressed.
     */
    public boolean identifying;

    public void showNetwork(Network network) {
        this.network = network;
        units.clear();
        for (Unit unit : network.getUnits()) {
            if (unit.findControl(FixtureControlType.FixtureControlTypeButton) != null || unit.findControl(FixtureControlType.FixtureControlTypePushButton) != null) {
                units.add(unit);
            }
        }
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.unit_switches);
    }

    @Override
    public void setupViews() {
        // rows is null before the view exists and network before showNetwork runs; in either case
        // there is nothing to draw.
        if (rows == null || network == null) {
            return;
        }
        showNetwork(network);
        rows.removeAllViews();
        for (Unit unit : units) {
            addRow(unit.name(), unit).setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof Unit) {
            network.requestAccess(false, AccessRole.RoleUser, 1, new UnitPageOpener(this, view), false);
        } else if ("back".equals(view.getTag())) {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The cast needs a Unit tag, which holds because setupViews gives this listener only to
        // unit rows. Returning true consumes the long press, so no tap follows it.
        network.requestAccess(false, AccessRole.RoleManager, 1, new NetworkConnectCallback(this, (Unit) view.getTag()), false);
        return true;
    }
}
