package app.ui.handlers;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.FixtureControl2;
import app.model.SliderFixtureControl;
import app.model.UnitGroup;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Locale;

/**
 * Binds one control row (a slider or an on/off switch, from the control's layout) to the value of
 * a unit group (its getMinValue, as UnitGroup.apply reads it). The value runs 0..1; a slider
 * control shows and takes it in its min..max range, any other as a percentage. A tap on the value
 * asks for it as a number.
 */
public class ValueModel implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Told of each level the row sets.
     */
    public interface Listener {
        default void onLevelSet(ValueModel model, float level) {
        }
    }

    public final Listener listener;
    public final FixtureControl2 control;
    public final View view;
    public final UnitGroup group;
    /**
     * True when a drag sets the level at each step (a unit dims along), false when it sets it once
     * the drag ends (a setting).
     */
    public final boolean live;
    public final Casa casa;
    /**
     * The format of the shown value (String.format), null for the control's own.
     */
    public String format;
    /**
     * Values taken as a number are rounded to this step; 0 keeps them.
     */
    public float step;
    public TextView label;
    public TextView valueText;
    public SeekBar slider;
    public CompoundButton toggle;

    public ValueModel(Listener listener, FixtureControl2 control, View view, UnitGroup group, boolean live, Casa casa) {
        this.listener = listener;
        this.control = control;
        this.view = view;
        this.group = group;
        this.live = live;
        this.casa = casa;
        label = (TextView) view.findViewById(R.id.device_control_label);
        valueText = (TextView) view.findViewById(R.id.device_control_value);
        slider = (SeekBar) view.findViewById(R.id.device_control_slider);
        toggle = (CompoundButton) view.findViewById(R.id.device_control_switch);
        if (label != null) {
            label.setText(control.getDisplayName());
        }
        if (slider != null) {
            slider.setMax(1000);
            slider.setOnSeekBarChangeListener(this);
        }
        update();
        if (toggle != null) {
            toggle.setOnCheckedChangeListener(this);
        }
        if (valueText != null && slider != null) {
            valueText.setOnClickListener(this);
        }
    }

    public float getMin() {
        return control instanceof SliderFixtureControl ? ((SliderFixtureControl) control).minFloat : 0;
    }

    public float getMax() {
        return control instanceof SliderFixtureControl ? ((SliderFixtureControl) control).maxFloat : 100;
    }

    /**
     * The level as the row shows it: 0.5 of a 80..200 slider gives "140".
     */
    public String format(float level) {
        float value = getMin() + level * (getMax() - getMin());
        String text = format != null ? String.format(Locale.US, format, value) : control.formatValue(value, 0, null);
        String unit = control.getUnitText();
        return unit != null && !unit.isEmpty() ? text + " " + unit : control instanceof SliderFixtureControl ? text : text + "%";
    }

    public void update() {
        float level = group.getMinValue();
        if (slider != null) {
            slider.setProgress(Math.round(level * 1000));
        }
        if (toggle != null) {
            toggle.setChecked(level > 0);
        }
        if (valueText != null) {
            valueText.setText(format(level));
        }
    }

    public void setLevel(float level) {
        group.setValue(Utils.clamp01(level));
        if (listener != null) {
            listener.onLevelSet(this, level);
        }
        update();
    }

    /**
     * Takes a value in the row's range, rounded to step.
     */
    public void setValue(float value) {
        if (step > 0) {
            value = Math.round(value / step) * step;
        }
        setLevel((value - getMin()) / (getMax() - getMin()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && live) {
            setLevel(progress / 1000f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!live) {
            setLevel(seekBar.getProgress() / 1000f);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if ((group.getMinValue() > 0) != checked) {
            setLevel(checked ? 1 : 0);
        }
    }

    @Override
    public void onClick(View view) {
        EditText input = new EditText(casa);
        input.setId(android.R.id.edit);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(format(group.getMinValue()).split(" ")[0]);
        AlertDialog.Builder builder = Utils.createDialog(casa, -1, control.getDisplayName(), -1, null, R.string.btn_ok, new SetValueClickListener(this, input), R.string.btn_cancel, null);
        builder.setView(input);
        Utils.showDialog(casa, "setValue", builder, true);
    }
}
