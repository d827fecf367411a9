/*
 * A one-row page with a switch for the unit's toggle setting. setUnit must run first, since it
 * seeds the page state from the inverse of the unit's toggleDisabled flag. setupViews rebuilds the
 * row from that state, and onClick flips the state, writes its inverse to the switch config and
 * marks the unit dirty.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.model.SwitchConfig;
import app.model.Unit;
import app.ui.model.SwitchState;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * Whether a press on a switch toggles its target: on, the switch toggles; off, it only switches
 * on. The change is stored with the unit.
 */
public class SwitchPage extends RowListPage {
    public Unit unit;
    public SwitchState state;

    public void setUnit(Unit unit) {
        this.unit = unit;
        this.state = new SwitchState(!unit.getSwitchConfig().toggleDisabled);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRows();
    }

    @Override
    public CharSequence getTitle() {
        return unit != null ? unit.name() : null;
    }

    @Override
    public void setupViews() {
        // Before createRows or setUnit has run there is nothing to show.
        if (rows == null || state == null) {
            return;
        }
        rows.removeAllViews();
        View row = getLayoutInflater().inflate(R.layout.device_control, rows, false);
        ((TextView) row.findViewById(R.id.device_control_label)).setText(R.string.switch_toggle);
        CompoundButton button = (CompoundButton) row.findViewById(R.id.device_control_switch);
        button.setChecked(state.on);
        button.setOnCheckedChangeListener(new SwitchStateListener(this, row));
        rows.addView(row);
    }

    @Override
    public void onClick(View view) {
        if ("back".equals(view.getTag())) {
            Utils.navigate(Casa.instance, parentPage, this);
            return;
        }
        // Any click other than back flips the state. The state and the stored flag are inverses: a
        // flip from on to off sets toggleDisabled to true.
        state.on = !state.on;
        SwitchConfig config = unit.getSwitchConfig();
        config.toggleDisabled = !state.on;
        unit.markDirty(true, true);
    }
}
