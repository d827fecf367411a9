/*
 * Form for the network's sensor control settings: a mode row cycled by tapping, three enable boxes
 * and four numeric timeouts, all built from the options object in setupViews. Cancel returns
 * without writing anything. Done reads the boxes and fields back into options, stores it as the
 * settings' control block, raises the revision, marks the network changed and returns to the
 * parent page. options must be set before the page is shown; otherwise the form stays empty and
 * Done is disabled.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.ControlMode;
import app.model.ControlSettings;
import app.model.Network;
import app.model.NetworkSettings;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The network's sensor control options, edited on a copy that Done puts into its settings.
 */
public class ControlOptionsPage extends RowListPage {
    public Network network;
    public ControlSettings options;
    public TextView modeView;
    public CheckBox primaryBox;
    public CheckBox secondaryBox;
    public CheckBox extendedBox;
    /**
     * Indexes 0..3 hold the primary, secondary, tertiary and quaternary timeout, the same order
     * that setupViews fills and Done reads.
     */
    public final EditText[] timeouts = new EditText[4];

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroller = new ScrollView(Casa.instance);
        scroller.addView(createForm());
        return scroller;
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.network_control_options);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_cancel), "cancel", null, this, true);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, options != null);
    }

    @Override
    public void setupViews() {
        if (options == null || !clearRows()) {
            return;
        }
        modeView = new TextView(Casa.instance);
        modeView.setTextColor(Utils.getColor(Casa.instance, R.color.tableText));
        modeView.setTag("mode");
        modeView.setOnClickListener(this);
        showMode();
        rows.addView(modeView);
        primaryBox = addBox(rows, R.string.control_primaryEnabled, options.primaryEnabled);
        secondaryBox = addBox(rows, R.string.control_secondaryEnabled, options.secondaryEnabled);
        extendedBox = addBox(rows, R.string.control_extendedEnabled, options.extendedEnabled);
        // Listed in the order of the timeouts array, so index i pairs with the label numbered i +
        // 1; timeouts[0] shows as timeout 1.
        int[] values = {options.primaryTimeout, options.secondaryTimeout, options.tertiaryTimeout, options.quaternaryTimeout};
        for (int i = 0; i < timeouts.length; i++) {
            addText(Utils.formatString(Casa.instance, R.string.control_timeout, i + 1), R.color.listtext);
            timeouts[i] = new EditText(Casa.instance);
            timeouts[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            timeouts[i].setText(String.valueOf(values[i]));
            rows.addView(timeouts[i]);
        }
    }

    public final CheckBox addBox(LinearLayout list, int text, boolean checked) {
        CheckBox box = new CheckBox(Casa.instance);
        box.setText(text);
        box.setChecked(checked);
        list.addView(box);
        return box;
    }

    public final void showMode() {
        ControlMode mode = options.controlMode != null ? options.controlMode : ControlMode.ControlModeNone;
        // The controlmodes string array is indexed by ordinal, so it must list the modes in enum
        // order; an unset mode is shown as ControlModeNone.
        modeView.setText(Casa.instance.getResources().getStringArray(R.array.controlmodes)[mode.ordinal()]);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "cancel") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("mode".equals(view.getTag())) {
            // Each tap takes the next mode.
            int next = options.controlMode != null ? (options.controlMode.ordinal() + 1) % ControlMode.VALUES.length : 1;
            // With no mode set, the first tap picks ordinal 1; otherwise the choice wraps, so with
            // VALUES of length 4, ordinal 3 goes back to 0.
            options.controlMode = ControlMode.VALUES[next];
            showMode();
        } else if (view.getTag() == "done") {
            // The boxes and fields overwrite the options object itself, and all four timeouts are
            // read back whatever the mode.
            options.primaryEnabled = primaryBox.isChecked();
            options.secondaryEnabled = secondaryBox.isChecked();
            options.extendedEnabled = extendedBox.isChecked();
            options.primaryTimeout = Utils.parseId(timeouts[0].getText().toString(), 10);
            options.secondaryTimeout = Utils.parseId(timeouts[1].getText().toString(), 10);
            options.tertiaryTimeout = Utils.parseId(timeouts[2].getText().toString(), 10);
            options.quaternaryTimeout = Utils.parseId(timeouts[3].getText().toString(), 10);
            NetworkSettings settings = network.getSettings();
            // The same options object becomes the control block, so the settings and this page
            // share one instance.
            settings.control = options;
            // The revision is raised once for each Done, even when nothing was edited.
            settings.revision++;
            network.markChanged();
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
