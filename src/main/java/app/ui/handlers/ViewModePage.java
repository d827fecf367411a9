/*
 * Draws one row per entry of MODE_NAMES, tagged with its index. The row equal to the stored view
 * mode is selected and drawn in the highlight color. Taps on mode rows go to
 * TagSelectClickListener; the page's own onClick handles only back.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The view modes to pick from; the current one is selected. A change restarts the activity.
 */
public class ViewModePage extends RowListPage {
    public static final int[] MODE_NAMES = {R.string.viewMode_standard, R.string.viewMode_large};

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRows();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.viewMode_title);
    }

    @Override
    public void setupViews() {
        rows.removeAllViews();
        // A mode's index in MODE_NAMES is the value compared with settings.getViewMode, so the
        // array order must match the stored mode numbers.
        for (int mode = 0; mode < MODE_NAMES.length; mode++) {
            TextView row = addRow(MODE_NAMES[mode], mode);
            row.setSelected(mode == Casa.instance.settings.getViewMode());
            row.setTextColor(Utils.getColor(Casa.instance, row.isSelected() ? R.color.highlightColor : R.color.listtext));
            row.setOnClickListener(new TagSelectClickListener(this));
        }
    }

    @Override
    public void onClick(View view) {
        if ("back".equals(view.getTag())) {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
