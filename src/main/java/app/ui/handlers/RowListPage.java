package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * A page of rows in one vertical list, scrolled unless the page shows the list alone. The action
 * bar shows the page's title and its buttons, a back button unless the page puts others.
 */
public class RowListPage extends BasePage {
    public LinearLayout rows;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(Casa.instance);
        scroll.addView(createRows());
        return scroll;
    }

    /**
     * Makes the list the rows go in.
     */
    public final LinearLayout createRows() {
        rows = new LinearLayout(Casa.instance);
        rows.setOrientation(LinearLayout.VERTICAL);
        return rows;
    }

    /**
     * Makes the list of a page of fields and buttons: a margin of 16 dp all round.
     */
    public final LinearLayout createForm() {
        CasaLog.info(this + "onCreateView");
        int padding = Utils.dp(Casa.instance, 16);
        createRows().setPadding(padding, padding, padding, padding);
        return rows;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        CharSequence title = getTitle();
        if (title != null) {
            bar.setTitle(title);
        }
        addButtons(bar);
        return true;
    }

    /**
     * The title the bar shows; null leaves the one shown.
     */
    public CharSequence getTitle() {
        return null;
    }

    /**
     * Puts the page's buttons in the bar.
     */
    public void addButtons(ActionBarHost bar) {
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
    }

    /**
     * Empties the rows of a page on the light background; false while the page has no view.
     */
    public final boolean clearRows() {
        View view = getView();
        if (view == null) {
            return false;
        }
        view.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        rows.removeAllViews();
        return true;
    }

    /**
     * A row that onClick gets with its tag.
     */
    public TextView addRow(CharSequence text, Object tag) {
        TextView row = new TextView(Casa.instance);
        row.setText(text);
        row.setTag(tag);
        row.setMinHeight(Utils.dp(Casa.instance, 48));
        row.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
        row.setOnClickListener(this);
        rows.addView(row);
        return row;
    }

    public TextView addRow(int text, Object tag) {
        return addRow(Casa.instance.getText(text), tag);
    }

    /**
     * A line of text in the colour.
     */
    public final TextView addText(CharSequence text, int color) {
        TextView view = new TextView(Casa.instance);
        view.setTextColor(Utils.getColor(Casa.instance, color));
        view.setText(text);
        rows.addView(view);
        return view;
    }

    public final void addButton(int text) {
        Button button = new Button(Casa.instance);
        button.setText(text);
        // The id is the text's resource id, which onClick tells the buttons apart by.
        button.setId(text);
        button.setOnClickListener(this);
        rows.addView(button);
    }
}
