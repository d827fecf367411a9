package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
public class UnitsPage extends BasePage implements View.OnLongClickListener {
    public Network network;
    public final List<Unit> units = new ArrayList<>();
    /**
     * True while the page waits for a switch to be pressed.
     */
    public boolean identifying;
    public LinearLayout list;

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
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(Casa.instance);
        list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.unit_switches);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        return true;
    }

    @Override
    public void setupViews() {
        if (list == null || network == null) {
            return;
        }
        showNetwork(network);
        list.removeAllViews();
        for (Unit unit : units) {
            TextView row = new TextView(Casa.instance);
            row.setText(unit.name());
            row.setTag(unit);
            row.setMinHeight(Utils.dp(Casa.instance, 48));
            row.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
            list.addView(row);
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
        network.requestAccess(false, AccessRole.RoleManager, 1, new NetworkConnectCallback(this, (Unit) view.getTag()), false);
        return true;
    }
}
