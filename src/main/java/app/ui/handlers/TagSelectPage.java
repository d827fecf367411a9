package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.NetworkMode;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The network modes to pick one from; the pick goes to the mode page that opened this one.
 */
public class TagSelectPage extends BasePage {
    public NetworkModePage refreshPage;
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
        bar.setTitle(R.string.networkMode_title);
        return true;
    }

    @Override
    public void setupViews() {
        rows.removeAllViews();
        for (NetworkMode mode : NetworkMode.VALUES) {
            TextView row = new TextView(Casa.instance);
            row.setText(NetworkModePage.describeMode(Casa.instance, mode));
            row.setTag(mode);
            row.setMinHeight(Utils.dp(Casa.instance, 48));
            row.setTextColor(Utils.getColor(Casa.instance, refreshPage != null && mode == refreshPage.mode ? R.color.highlightColor : R.color.listtext));
            row.setOnClickListener(new TagSelectListener(this));
            rows.addView(row);
        }
    }
}
