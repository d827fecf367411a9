package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The view modes to pick from; the current one is selected. A change restarts the activity.
 */
public class ViewModePage extends BasePage {
    public static final int[] MODE_NAMES = {R.string.viewMode_standard, R.string.viewMode_large};
    public LinearLayout rows;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(Casa.instance);
        rows.setOrientation(LinearLayout.VERTICAL);
        return rows;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.viewMode_title);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        return true;
    }

    @Override
    public void setupViews() {
        rows.removeAllViews();
        for (int mode = 0; mode < MODE_NAMES.length; mode++) {
            TextView row = new TextView(Casa.instance);
            row.setText(MODE_NAMES[mode]);
            row.setTag(mode);
            row.setMinHeight(Utils.dp(Casa.instance, 48));
            row.setSelected(mode == Casa.instance.settings.getViewMode());
            row.setTextColor(Utils.getColor(Casa.instance, row.isSelected() ? R.color.highlightColor : R.color.listtext));
            row.setOnClickListener(new TagSelectClickListener(this));
            rows.addView(row);
        }
    }

    @Override
    public void onClick(View view) {
        if ("back".equals(view.getTag())) {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
