/*
 * Shows one switch row for each yes/no ActionParameter of the bound action, reading and defaulting
 * values in the action's parameter map. setAction must come first. It makes settings the same map
 * object as action.parameters, so writes through either one show in both. Switch changes go to
 * SettingToggleListener, while a row click flips the value through action.setParameter and marks
 * the unit dirty.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.model.ActionParameter;
import app.model.ActionParameterType;
import app.model.ControlBase;
import app.model.Unit;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Map;

/**
 * The yes/no options of a unit's action, one switch each; a change is stored with the unit.
 */
public class ItemPage extends RowListPage {
    public Unit unit;
    public ControlBase action;
    public Map<ActionParameter, Object> settings;

    public void setAction(Unit unit, ControlBase action) {
        this.unit = unit;
        this.action = action;
        this.settings = action.parameters;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRows();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.unit_action);
    }

    @Override
    public void setupViews() {
        if (rows == null || action == null) {
            return;
        }
        rows.removeAllViews();
        for (ActionParameter parameter : ActionParameter.values()) {
            if (parameter.type != ActionParameterType.ActionParameterTypeYesNo) {
                continue;
            }
            // A missing or non-Boolean value is stored as false first, so the Boolean cast when
            // the switch is set gets a Boolean.
            if (!(settings.get(parameter) instanceof Boolean)) {
                settings.put(parameter, Boolean.FALSE);
            }
            View row = getLayoutInflater().inflate(R.layout.device_control, rows, false);
            ((TextView) row.findViewById(R.id.device_control_label)).setText(parameter.textRes);
            // The parameter as tag tells onClick which value to flip.
            row.setTag(parameter);
            CompoundButton button = (CompoundButton) row.findViewById(R.id.device_control_switch);
            button.setChecked((Boolean) settings.get(parameter));
            button.setOnCheckedChangeListener(new SettingToggleListener(this, parameter, row));
            rows.addView(row);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (tag instanceof ActionParameter) {
            // Flips the stored value, so true becomes false; markDirty then records the change on
            // the unit.
            action.setParameter((ActionParameter) tag, !((Boolean) settings.get(tag)));
            unit.markDirty(true, true);
        }
    }
}
