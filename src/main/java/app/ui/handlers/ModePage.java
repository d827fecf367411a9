/*
 * Shows four switch rows for a network's control settings (absence mode and three on/off flags)
 * and writes each change into the network's ControlSettings object. setNetwork must run before
 * setupViews: it makes sure the settings hold a ControlSettings and keeps it as target, which
 * setupViews reads for each switch's starting state. A tap on a whole row flips one field in
 * target, bumps the settings revision, marks the network changed and refreshes the page, which
 * rebuilds the rows from target. Changes made on the switches themselves go to separate listener
 * objects that are given this page.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.model.ControlMode;
import app.model.ControlSettings;
import app.model.Network;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * How a network's sensors control the light: absence mode, and which of the timeouts are on. Each
 * switch is stored in the network's settings at once.
 */
public class ModePage extends RowListPage {
    public Network network;
    public ControlSettings target;
    public View modeRow;
    public View switchView;
    public View secondaryRow;
    public View extendedRow;

    /**
     * After this call target is never null. It is the same object the network's settings hold, so
     * edits made through target reach the network without any copying back.
     */
    public void setNetwork(Network network) {
        this.network = network;
        if (network.getSettings().control == null) {
            network.getSettings().control = new ControlSettings();
        }
        target = network.getSettings().control;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRows();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.mode_title);
    }

    @Override
    public void setupViews() {
        // rows stays null until createRows has run, and target until setNetwork has run; in either
        // case there is nothing to draw yet.
        if (rows == null || target == null) {
            return;
        }
        // setupViews runs again on every refresh, so the old rows are dropped first; otherwise
        // each refresh would append another four rows.
        rows.removeAllViews();
        // The switch is on only when the mode is absence; any other mode shows it off.
        modeRow = addSwitch(R.string.mode_absence, target.controlMode == ControlMode.ControlModeAbsence);
        ((CompoundButton) modeRow.findViewById(R.id.device_control_switch)).setOnCheckedChangeListener(new ModeToggleListener(this));
        switchView = addSwitch(R.string.timer_primary, target.primaryEnabled);
        ((CompoundButton) switchView.findViewById(R.id.device_control_switch)).setOnCheckedChangeListener(new ToggleListener(this));
        secondaryRow = addSwitch(R.string.timer_secondary, target.secondaryEnabled);
        ((CompoundButton) secondaryRow.findViewById(R.id.device_control_switch)).setOnCheckedChangeListener(new CheckChangeListener(this, target.secondaryEnabled, secondaryRow));
        extendedRow = addSwitch(R.string.mode_extended, target.extendedEnabled);
        ((CompoundButton) extendedRow.findViewById(R.id.device_control_switch)).setOnCheckedChangeListener(new CheckChangeListener(this, target.extendedEnabled, extendedRow));
    }

    /**
     * The row is inflated with attachToRoot false and then added by hand, so it gets rows' layout
     * parameters while the row itself, not the parent, is returned. Callers need the row to find
     * its switch and to match it by identity in onClick.
     */
    public final View addSwitch(int text, boolean checked) {
        View row = getLayoutInflater().inflate(R.layout.device_control, rows, false);
        ((TextView) row.findViewById(R.id.device_control_label)).setText(text);
        ((Switch) row.findViewById(R.id.device_control_switch)).setChecked(checked);
        rows.addView(row);
        return row;
    }

    @Override
    public void onClick(View view) {
        if ("back".equals(view.getTag())) {
            Utils.navigate(Casa.instance, parentPage, this);
            return;
        }
        // Rows are matched by identity against the stored views. A click from any other view
        // returns below before anything is marked changed.
        if (view == modeRow) {
            // Absence becomes presence, and every other mode becomes absence.
            target.controlMode = target.controlMode == ControlMode.ControlModeAbsence ? ControlMode.ControlModePresence : ControlMode.ControlModeAbsence;
        } else if (view == switchView) {
            target.primaryEnabled = !target.primaryEnabled;
        } else if (view == secondaryRow) {
            target.secondaryEnabled = !target.secondaryEnabled;
        } else if (view == extendedRow) {
            target.extendedEnabled = !target.extendedEnabled;
        } else {
            return;
        }
        // The revision is bumped before markChanged, so whatever reacts to the change already sees
        // the new revision.
        network.getSettings().revision++;
        network.markChanged();
        Utils.refreshPage(this);
    }
}
