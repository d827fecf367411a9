/*
 * Shows one unit as a list of rows and lets the user edit it. showUnit stores the unit, the mode,
 * the unit's network and its fixture owner. setupViews returns early without a unit, so showUnit
 * must come first; it then rebuilds all rows, choosing sections by the mode and by the controls
 * the unit has. It keeps the switch, level model and timeout row in fields so refreshLabels can
 * set them from the unit again. onClick dispatches on each row's tag to dialogs, sub-pages or a
 * DALI gateway option bit, and while resumed the page redraws when its own unit changes.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ble.gateway.core.InputType;
import app.core.Device;
import app.dali.DaliGateway;
import app.model.Cell;
import app.model.CellType;
import app.model.ColorSupport;
import app.model.FixtureControl2;
import app.model.FixtureControlType;
import app.model.FixtureOwner;
import app.model.IndexedControl;
import app.model.Network;
import app.model.Parameter;
import app.model.Unit;
import app.util.CasaLog;
import app.util.InputDialogClickListener;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of one unit. A luminaire shows its switch, level and colour and can be identified and
 * renamed; a sensor its timeout; a switch the actions of its buttons; a gateway its devices.
 */
public class UnitPage extends RowListPage {
    public Unit unit;
    /**
     * Decides which sections setupViews builds. The sensor and switch sections also appear in
     * other modes when the unit has such controls, while the luminaire section needs this mode and
     * a unit with neither.
     */
    public UnitPageMode mode = UnitPageMode.UnitPageModeLuminaire;
    /**
     * The input the unit was identified by, if any.
     */
    public InputType inputType;
    /**
     * The network whose gateway reaches the unit's devices.
     */
    public Network gateway;
    /**
     * Set by showUnit and refreshed after a DALI gateway option flips, so showUnit must have run
     * before such a click.
     */
    public FixtureOwner unitData;
    public final DeviceSelector deviceSelector = new DeviceSelector();
    /**
     * This field, levelModel, colorPicker and timeoutLabel are null until setupViews builds their
     * rows, and they stay null when the unit lacks that section; refreshLabels checks each one
     * before use.
     */
    public CompoundButton switchView;
    public ValueModel levelModel;
    public ColorPickerView colorPicker;
    public TextView timeoutLabel;
    /**
     * Every row made by addRow, in order. In gateway mode these are only the unpair rows, one per
     * device item, so a row's index here equals its item's index in deviceSelector.items.
     */
    public final List<TextView> labels = new ArrayList<>();

    /**
     * The devices of a gateway unit, one of them selected.
     */
    public static class DeviceSelector {
        /**
         * Holds Devices and other objects alike; each is shown by its string form.
         */
        public final List<Object> items = new ArrayList<>();
        public Device selected;

        public void setSelected(Device device) {
            selected = device;
        }

        /**
         * The last Device added becomes the selection; other items are listed but never selected
         * here.
         */
        public void addItem(Object item) {
            items.add(item);
            if (item instanceof Device) {
                selected = (Device) item;
            }
        }

        public Device getSelectedDevice() {
            return selected;
        }

        /**
         * Drops the selected item from the list and clears the selection.
         */
        public void removeDevice() {
            items.remove(selected);
            selected = null;
        }
    }

    /**
     * Only stores state and logs; the rows are built later by setupViews.
     */
    public void showUnit(Unit unit, UnitPageMode mode, InputType inputType) {
        this.unit = unit;
        this.mode = mode;
        this.inputType = inputType;
        this.gateway = unit.network;
        this.unitData = unit.getFixtureOwner();
        CasaLog.info(this + " showUnit " + unit + " mode=" + mode + " input=" + inputType);
    }

    @Override
    public CharSequence getTitle() {
        return unit != null ? unit.name() : null;
    }

    @Override
    public void setupViews() {
        // Nothing can be built before the row container exists or before showUnit has given a
        // unit.
        if (rows == null || unit == null) {
            return;
        }
        rows.removeAllViews();
        labels.clear();
        // Clearing these first keeps refreshLabels from writing into views of an earlier build.
        switchView = null;
        levelModel = null;
        colorPicker = null;
        timeoutLabel = null;
        // A gateway shows only its device items, one unpair row each, and no other section.
        if (mode == UnitPageMode.UnitPageModeGateway) {
            for (Object item : deviceSelector.items) {
                TextView row = addRow(R.string.btn_unpair, "unpair");
                row.setText(String.valueOf(item));
            }
            return;
        }
        if (mode == UnitPageMode.UnitPageModeSensor || unit.hasSensor()) {
            timeoutLabel = addRow(R.string.unit_sensorTimeout, "timeout");
            addRow(R.string.unit_sensors, "sensors");
        }
        if (mode == UnitPageMode.UnitPageModeSwitch || isSwitch()) {
            // One row per indexed control, tagged button0, button1 and so on, which onClick reads
            // back as the index; the text counts from one, so index 0 shows as button 1.
            for (int i = 0; i < unit.indexedControls.length; i++) {
                IndexedControl action = unit.getAction(i);
                TextView row = addRow(R.string.unit_button, "button" + i);
                row.setText(Utils.getString(Casa.instance, R.string.unit_button) + " " + (i + 1) + ": " + ActionEditPage.typeName(action.getActionType()) + " " + action.describe());
            }
            addRow(R.string.switch_toggle, "toggle");
            addRow(R.string.unit_switches, "switches");
        }
        // A unit with a sensor or a button control never gets the on/off switch, level, colour or
        // identify rows, even in luminaire mode.
        if (mode == UnitPageMode.UnitPageModeLuminaire && !unit.hasSensor() && !isSwitch()) {
            LinearLayout onOff = (LinearLayout) getLayoutInflater().inflate(R.layout.device_control, rows, false);
            ((TextView) onOff.findViewById(R.id.device_control_label)).setText(unit.name());
            switchView = (Switch) onOff.findViewById(R.id.device_control_switch);
            switchView.setChecked(unit.isOn());
            switchView.setTag("switch");
            switchView.setOnClickListener(this);
            rows.addView(onOff);
            FixtureControl2 dimmer = unit.findControl(FixtureControlType.FixtureControlTypeDimmer);
            // The level slider appears only with a dimmer control; the cell wraps the unit so the
            // ValueModel can reach it.
            if (dimmer != null) {
                View item = getLayoutInflater().inflate(R.layout.device_control_slider, rows, false);
                Cell cell = new Cell(unit.network, CellType.CellTypeUnit);
                cell.unit = unit;
                levelModel = new ValueModel(DefaultListener.INSTANCE, dimmer, item, cell, true, Casa.instance);
                rows.addView(item);
            }
            if (unit.getController() != ColorSupport.ColorSupportNone) {
                colorPicker = new ColorPickerView(Casa.instance, unit);
                rows.addView(colorPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp(Casa.instance, 160)));
            }
            addRow(R.string.unit_identify, "identify");
        }
        // The fixture and its name are both checked for null before the prefix test.
        if (unit.fixture != null && unit.fixture.fixture != null && unit.fixture.fixture.startsWith("DALI")) {
            addRow(R.string.dali_devices, "dali");
        }
        DaliGateway gateway = unit.getDaliGateway();
        if (gateway != null) {
            // The switches' ids are the ids of their texts; a change clicks the switch's row,
            // which is tagged with the option bit.
            int[] ids = {R.string.gateway_reportEvents, R.string.gateway_reportSensorEvents, R.string.gateway_extendedMode};
            // Each bit pairs with the text id at the same position: bit 3 with reportEvents, 4
            // with reportSensorEvents and 6 with extendedMode.
            int[] bits = {3, 4, 6};
            CheckedChangeListener listener = new CheckedChangeListener(this, ids, gateway);
            for (int i = 0; i < ids.length; i++) {
                LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.device_control, rows, false);
                ((TextView) row.findViewById(R.id.device_control_label)).setText(ids[i]);
                CompoundButton button = (CompoundButton) row.findViewById(R.id.device_control_switch);
                button.setId(ids[i]);
                // Each switch starts from the gateway's current bit.
                button.setChecked(gateway.getOption(bits[i]));
                button.setOnCheckedChangeListener(listener);
                // The Integer tag is what sends a click on this row to the option branch of
                // onClick.
                row.setTag(bits[i]);
                rows.addView(row);
            }
        }
        if (unit.getDevice() != null) {
            addRow(R.string.unpair_title, "unpairPage");
        }
        // Fills the unit's values into the rows just built.
        refreshLabels();
    }

    /**
     * A unit counts as a switch when it has a button or a push-button control.
     */
    public final boolean isSwitch() {
        return unit.findControl(FixtureControlType.FixtureControlTypeButton) != null || unit.findControl(FixtureControlType.FixtureControlTypePushButton) != null;
    }

    @Override
    public TextView addRow(int text, Object tag) {
        // Every row gets the same left padding and is recorded in labels; the unpair lookup
        // depends on that record.
        TextView row = super.addRow(text, tag);
        row.setPadding(Utils.dp(Casa.instance, 16), 0, 0, 0);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        labels.add(row);
        return row;
    }

    /**
     * Shows the unit's values again.
     */
    public void refreshLabels() {
        // The row shows minutes, while the timeout dialog edits seconds.
        if (timeoutLabel != null) {
            timeoutLabel.setText(Utils.getString(Casa.instance, R.string.unit_sensorTimeout) + ": " + unit.timeoutMinutes + " " + Utils.getString(Casa.instance, R.string.time_minutesShort));
        }
        if (switchView != null) {
            // Brings the switch back in line with the unit's state.
            switchView.setChecked(unit.isOn());
        }
        if (levelModel != null) {
            levelModel.update();
        }
    }

    public void refreshLabel(TextView label) {
        refreshLabels();
        label.invalidate();
    }

    /**
     * Stores a parameter value of the unit as its text, then saves the unit.
     */
    public void setValue(Parameter parameter, String value) {
        // The value is stored as text, and the unit is marked dirty before the rows are redrawn.
        unit.setParameterValue(value, parameter);
        unit.markDirty(true, true);
        refreshLabels();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("switch".equals(tag)) {
            // apply runs only when the switch and the unit disagree. refreshLabels then sets the
            // switch from unit.isOn(), so if apply leaves the unit unchanged the switch returns to
            // its old position.
            if (unit.isOn() != switchView.isChecked()) {
                unit.apply();
            }
            refreshLabels();
        } else if ("identify".equals(tag)) {
            // Identifying needs the unit's device; without one, only a message dialog is shown.
            Device device = unit.getDevice();
            if (device != null) {
                SceneRenameController controller = new SceneRenameController(Casa.instance, device);
                controller.startBlinking();
                controller.showRenameDialog();
            } else {
                Utils.showDialog(Casa.instance, "identify", R.string.msg_unpairFailedNotNearby, R.string.btn_ok, null, -1, null);
            }
        } else if ("timeout".equals(tag)) {
            EditText input = new EditText(Casa.instance);
            input.setId(android.R.id.edit);
            input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            // The dialog edits seconds, so a timeout of 5 minutes is shown as 300. The number
            // input class without flags accepts digits only, with no sign and no decimal point.
            input.setText(String.valueOf(unit.timeoutMinutes * 60));
            // The entered number goes through NumberDialogListener to a ValueChangeCallback on
            // this page.
            AlertDialog.Builder builder = Utils.createDialog(Casa.instance, R.string.unit_sensorTimeout, null, R.string.unit_sensorTimeoutSeconds, null, R.string.btn_ok, new InputDialogClickListener(input, new NumberDialogListener(new ValueChangeCallback(this))), R.string.btn_cancel, null);
            builder.setView(input);
            Utils.showDialog(Casa.instance, "sensorTimeout", builder, true);
        } else if (tag instanceof String && ((String) tag).startsWith("button")) {
            // Skips the six letters of button, so the tag button2 gives index 2.
            int index = Integer.parseInt(((String) tag).substring(6));
            ActionEditPage page = (ActionEditPage) BasePage.createPage(ActionEditPage.class.getName(), this, view, null);
            UI.showPage(page, "ActionEditPage", true, true);
            page.setAction(unit, unit.getAction(index));
        } else if ("unpairPage".equals(tag)) {
            UnpairPage page = (UnpairPage) BasePage.createPage(UnpairPage.class.getName(), this, view, null);
            UI.showPage(page, "UnpairPage", true, true);
            page.network = unit.getDevice();
            page.bluetoothConnector = Casa.instance.bluetoothConnector;
        } else if ("dali".equals(tag)) {
            DaliDevicePage page = (DaliDevicePage) BasePage.createPage(DaliDevicePage.class.getName(), this, view, null);
            UI.showPage(page, "DaliDevicePage", true, true);
            page.device = unit;
            page.title = unit.name();
        } else if ("sensors".equals(tag)) {
            UnitSensorPage page = (UnitSensorPage) BasePage.createPage(UnitSensorPage.class.getName(), this, view, null);
            UI.showPage(page, "UnitSensorPage", true, true);
            page.network = unit.network;
        } else if ("switches".equals(tag)) {
            UnitsPage page = (UnitsPage) BasePage.createPage(UnitsPage.class.getName(), this, view, null);
            UI.showPage(page, "UnitsPage", true, true);
            page.showNetwork(unit.network);
        } else if ("toggle".equals(tag)) {
            SwitchPage page = (SwitchPage) BasePage.createPage(SwitchPage.class.getName(), this, view, null);
            UI.showPage(page, "SwitchPage", true, true);
            page.setUnit(unit);
        } else if ("unpair".equals(tag)) {
            // A row's position in labels is its item's position in deviceSelector.items. A
            // non-Device item leaves the previous selection in place for the dialog.
            Object item = deviceSelector.items.get(labels.indexOf(view));
            if (item instanceof Device) {
                deviceSelector.setSelected((Device) item);
            }
            Utils.showDialog(Casa.instance, "unpair", R.string.btn_unpair, R.string.btn_yes, new UnpairClickListener(this), R.string.btn_no, null);
        } else if (tag instanceof Integer) {
            // a DALI gateway option: its bit and flag turn over, and the unit's configuration
            // entry is built again
            DaliGateway gateway = unit.getDaliGateway();
            // Integer tags exist only on the gateway option rows, which setupViews adds only when
            // getDaliGateway returned a gateway.
            int bit = (Integer) tag;
            gateway.setOptionBit(bit, !gateway.getOption(bit));
            // The three flags are read back from the bits after the flip, so they match the
            // options whichever bit changed.
            gateway.flagThree = gateway.getOption(3);
            gateway.flagFour = gateway.getOption(4);
            gateway.flagSix = gateway.getOption(6);
            unitData.refresh(true, true);
            unit.markDirty(true, true);
        }
    }

    @Override
    public void onUnitSettingsChanged(Unit changed) {
        // Compares by identity; changes to other units are ignored.
        if (changed == unit) {
            refreshLabels();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page listens only while resumed; onPause removes the same listener.
        Casa.instance.domain.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Casa.instance.domain.removeListener(this);
    }
}
