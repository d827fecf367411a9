package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ble.gateway.core.BluetoothGateway;
import app.model.ControlActionType;
import app.model.FixtureControl;
import app.model.Network;
import app.model.SmartSwitchBehavior;
import app.model.Unit;
import app.model.UnitStartupMode;
import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;

/**
 * Page with a list of network-wide actions. Each action applies to all units or resets the
 * network, and then closes the page.
 */
public class NetworkConfigurePage extends BasePage {
    public Network networkController;

    // onClick dispatches on the position of the clicked id in this array
    public final int[] actionIds = {veldenia.tridonic.R.id.action_disable_smart_switch, veldenia.tridonic.R.id.action_startup_in_last_mode, veldenia.tridonic.R.id.action_startup_in_default_mode, veldenia.tridonic.R.id.action_set_default_modes, veldenia.tridonic.R.id.action_reset_network};

    @Override
    public boolean updateActionBar(boolean z) {
        if (super.updateActionBar(z)) {
            ActionBarHost actionBar = this.getActionBarHost();
            if (actionBar != null) {
                actionBar.setTitle(veldenia.tridonic.R.string.network_configure_title);
                actionBar.addButton(Utils.getString(Casa.instance, veldenia.tridonic.R.string.btn_back), "back", Utils.getDrawable(Casa.instance, veldenia.tridonic.R.drawable.icon_back), this, Boolean.TRUE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setupViews() {
        View view = this.getView();
        if (view != null) {
            view.setBackgroundColor(Utils.getColor(Casa.instance, veldenia.tridonic.R.color.lightbackground));
            for (int id : this.actionIds) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(id);
                // The reset action is hidden when the connection has no gateway, because its
                // handler needs that gateway. Every other row gets a click listener and the theme
                // style.
                if (id == veldenia.tridonic.R.id.action_reset_network && this.networkController.connection.gateway == null) {
                    MoreFragment.setItemVisible(linearLayout, false, 0);
                } else {
                    linearLayout.setOnClickListener(this);
                    // Only the first child of each row is styled.
                    Casa.instance.theme.applyStyle(linearLayout.getChildAt(0), true, false);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        CasaLog.debug("" + this + "onCreateView");
        ScrollView scrollView = new ScrollView(Casa.instance);
        scrollView.addView(layoutInflater.inflate(veldenia.tridonic.R.layout.network_configure_page, viewGroup, false));
        // Stretches the inflated content to the scroll view's height when the content is shorter
        // than the screen.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.closePage(Casa.instance, parentPage, this);
        } else {
            int[] iArr = this.actionIds;
            int length = iArr.length;
            int i = 0;
            int i2 = 0;
            // The index into actionIds picks the action, so the array order must stay in step with
            // these branches. A clicked id that is not in the array does nothing and leaves the
            // page open.
            while (i < length) {
                if (iArr[i] == view.getId()) {
                    Network networkController = this.networkController;
                    if (networkController != null) {
                        // Index 4 resets the network through the gateway. Indices 0 to 3 change
                        // each unit in turn.
                        if (i2 == 4) {
                            BluetoothGateway bluetoothGateway = networkController.connection.gateway;
                            if (bluetoothGateway != null) {
                                bluetoothGateway.resetNetwork();
                            }
                        } else {
                            // Index 3 only touches active units that have controls. It passes the
                            // unit's default modes to its first control, read as a FixtureControl.
                            for (Unit unit : (ArrayList<Unit>) (ArrayList) networkController.getUnitList()) {
                                if (i2 == 0) {
                                    unit.setSwitchBehavior(new SmartSwitchBehavior(unit, ControlActionType.ControlActionTypeNone));
                                } else if (i2 == 1) {
                                    unit.setStartupMode(UnitStartupMode.UnitStartupModeLast);
                                } else if (i2 == 2) {
                                    unit.setStartupMode(UnitStartupMode.UnitStartupModeDefault);
                                } else if (i2 == 3 && unit.active && !((ArrayList) unit.getControls()).isEmpty()) {
                                    ((FixtureControl) ((ArrayList) unit.getControls()).get(0)).setDefaultModes(unit.getDefaultModes());
                                }
                            }
                        }
                    }
                    // The page closes after any matched action, even when networkController is
                    // null and nothing was changed.
                    Utils.closePage(Casa.instance, parentPage, this);
                    return;
                }
                i2++;
                i++;
            }
        }
    }
}
