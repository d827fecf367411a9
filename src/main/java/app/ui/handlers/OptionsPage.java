/*
 * Shows two toggles bound to the display settings and keeps them in step with those settings.
 * createView builds the rows and toggles, setupViews loads the stored values into the cached
 * fields and the toggles, and onClick writes the inverse of a cached value back and then reloads.
 * The second toggle is enabled only while the first setting is on.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The display options: the extra info ribbon on cells, and whether scenes get it too.
 */
public class OptionsPage extends RowListPage {
    /**
     * Built in createView, so setupViews needs createView to have run first.
     */
    public ToggleButton toggleButton;
    /**
     * Cached copy of the extended-info setting from the last setupViews; onClick writes its
     * inverse, so it must be current when a tap comes.
     */
    public boolean checkedState;
    public ToggleButton altToggle;
    public boolean altChecked;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows must exist first because addToggle adds to them; unlike the base page, the list
        // is returned without a scroll view.
        createRows();
        toggleButton = addToggle(R.string.options_extendedInfo);
        altToggle = addToggle(R.string.options_unitsOnly);
        toggleButton.setOnCheckedChangeListener(new ToggleCheckListener(this));
        altToggle.setOnCheckedChangeListener(new AltToggleCheckListener(this));
        return rows;
    }

    public final ToggleButton addToggle(int text) {
        LinearLayout row = Utils.createRow(Casa.instance, 56, 1);
        TextView label = new TextView(Casa.instance);
        label.setText(text);
        label.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
        // Width 0 with weight 1 gives the label all the width the toggle leaves, which pushes the
        // toggle to the row's end.
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ToggleButton toggle = new ToggleButton(Casa.instance);
        row.addView(toggle);
        rows.addView(row);
        return toggle;
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.options_title);
    }

    @Override
    public void setupViews() {
        checkedState = Casa.instance.settings.showsExtendedInfo();
        altChecked = Casa.instance.settings.extendedInfoOnUnitsOnly();
        toggleButton.setChecked(checkedState);
        altToggle.setChecked(altChecked);
        // The units-only choice matters only with extended info on, so with extended info off and
        // units-only on, its toggle stays checked but disabled.
        altToggle.setEnabled(checkedState);
    }

    @Override
    public void onClick(View view) {
        if (view == toggleButton) {
            // Writes the inverse of the cached value, not the button's own state; setupViews then
            // reloads both settings so the cache and the toggles agree.
            Casa.instance.settings.setExtendedInfo(!checkedState);
            setupViews();
        } else if (view == altToggle) {
            Casa.instance.settings.setExtendedInfoOnUnitsOnly(!altChecked);
            setupViews();
        } else if ("back".equals(view.getTag())) {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
