/*
 * Settings page that offers five network-wide actions. createView wraps the inflated layout in a
 * ScrollView, and setupViews makes each action row call onClick. onClick runs the action for the
 * clicked row and then navigates back to parentPage. setupViews reads networkController.gateway,
 * so networkController must be set before the views are set up.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ble.gateway.core.BluetoothGateway;
import app.model.ControlActionType;
import app.model.Network;
import app.model.SmartSwitchBehavior;
import app.model.Unit;
import app.model.UnitStartupMode;
import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;

public class NetworkConfigurePage extends BasePage {
    public Network networkController;

    // onClick dispatches on the position of the clicked id in this array
    public final int[] actionIds = {veldenia.tridonic.R.id.action_disable_smart_switch, veldenia.tridonic.R.id.action_startup_in_last_mode, veldenia.tridonic.R.id.action_startup_in_default_mode, veldenia.tridonic.R.id.action_set_default_modes, veldenia.tridonic.R.id.action_reset_network};

    @Override
    public boolean setupDialogButtons(boolean z) {
        // The title and back button are added only when the base class accepted the setup, and
        // that result is passed on to the caller.
        if (super.setupDialogButtons(z)) {
            ActionBarHost actionBar = this.getActionBarHost();
            if (actionBar != null) {
                actionBar.setTitle(veldenia.tridonic.R.string.network_configure_title);
                // The button is tagged "back" and uses this page as its listener, so onClick tells
                // it apart from the action rows by that tag.
                actionBar.addButton(Utils.getString(Casa.instance, veldenia.tridonic.R.string.btn_back), "back", Utils.getDrawable(Casa.instance, veldenia.tridonic.R.drawable.icon_back), this, Boolean.TRUE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setupViews() {
        View view = this.getView();
        // With no view yet, nothing is styled or wired.
        if (view != null) {
            view.setBackgroundColor(Utils.getColor(Casa.instance, veldenia.tridonic.R.color.lightbackground));
            for (int id : this.actionIds) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(id);
                // Without a bluetooth gateway the reset row is hidden and never gets a listener,
                // so it cannot start the reset.
                if (id == veldenia.tridonic.R.id.action_reset_network && this.networkController.gateway.bluetooth == null) {
                    MoreFragment.setItemVisible(linearLayout, false, 0);
                } else {
                    linearLayout.setOnClickListener(this);
                    Casa.instance.ui.applyStyle(linearLayout.getChildAt(0), true, false);
                }
            }
        }
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        CasaLog.debug("" + this + "onCreateView");
        ScrollView scrollView = new ScrollView(Casa.instance);
        scrollView.addView(layoutInflater.inflate(veldenia.tridonic.R.layout.network_configure_page, viewGroup, false));
        // fillViewport stretches the inflated content to at least the height of the scroll view.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public void onClick(View view) {
        // The tag is compared by identity. It matches because both places use the same "back"
        // literal, which Java interns.
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else {
            int[] iArr = this.actionIds;
            int length = iArr.length;
            int i = 0;
            // i2 counts in step with i and gives the position of the matched id in actionIds.
            int i2 = 0;
            while (i < length) {
                if (iArr[i] == view.getId()) {
                    Network networkController = this.networkController;
                    // With no network set, the click does no work but still navigates back.
                    if (networkController != null) {
                        // Index 4 resets the network through the gateway (onReady sends the reset
                        // command). Indices 0 to 3 change each unit in turn.
                        if (i2 == 4) {
                            BluetoothGateway bluetoothGateway = networkController.gateway.bluetooth;
                            // If the gateway has no bluetooth connection, the reset does nothing.
                            if (bluetoothGateway != null) {
                                bluetoothGateway.onReady();
                            }
                        } else {
                            // Index 3 only touches active units that have controls. It sets the
                            // unit to the default modes of its fixture type.
                            for (Unit unit : (ArrayList<Unit>) (ArrayList) networkController.getUnits()) {
                                if (i2 == 0) {
                                    // Index 0 attaches a SmartSwitchBehavior with
                                    // ControlActionTypeNone to every unit.
                                    unit.attachBehavior(new SmartSwitchBehavior(unit, ControlActionType.ControlActionTypeNone));
                                } else if (i2 == 1) {
                                    unit.startupMode = UnitStartupMode.UnitStartupModeLast;
                                    // Each unit is marked dirty after its startup mode changes,
                                    // for both the last-mode and default-mode actions.
                                    unit.markDirty(true, true);
                                } else if (i2 == 2) {
                                    unit.startupMode = UnitStartupMode.UnitStartupModeDefault;
                                    unit.markDirty(true, true);
                                } else if (i2 == 3 && unit.isActive() && unit.fixture != null && !unit.fixture.getControls().isEmpty()) {
                                    unit.setState(unit.fixture.buildModel(), null);
                                }
                            }
                        }
                    }
                    // After any matched row the page closes. A click whose id is in neither the
                    // tag nor the array does nothing.
                    Utils.navigate(Casa.instance, parentPage, this);
                    return;
                }
                i2++;
                i++;
            }
        }
    }
}
