/*
 * A scrolling page of keyed text rows with a hidden busy spinner above them. Rows live in an
 * insertion-ordered map. Each add, replace or remove redraws the whole list on the UI thread
 * unless suppressNotify is set; in that case the caller batches changes and calls commitRows once.
 * The action bar gets the title and a back button, and back returns to the parent page.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of rows, each a label and a value under a key. Rows are kept by key and shown on
 * commitRows or notifyChanged; while suppressNotify is set, changes wait for one notifyChanged.
 */
public class DetailPage extends BasePage {
    /**
     * One row: kind 2 is a value that can be tapped, 8 one with an icon; error rows are marked.
     */
    public static class Row {
        public final String key;
        public final String label;
        public final Object value;
        public final int kind;
        public final View.OnClickListener listener;
        /**
         * Error rows are drawn in the highlight colour instead of the table text colour.
         */
        public boolean error;

        public Row(String key, String label, Object value, int kind, View.OnClickListener listener) {
            this.key = key;
            this.label = label;
            this.value = value;
            this.kind = kind;
            this.listener = listener;
        }
    }

    /**
     * A LinkedHashMap keeps first-insertion order, and putting an existing key replaces its row
     * but keeps its place, so updating a value does not move the row to the end.
     */
    public final Map<String, Row> rows = new LinkedHashMap<>();
    /**
     * When true, add, remove and filter calls only change the map; the caller must call commitRows
     * or notifyChanged to show the result.
     */
    public boolean suppressNotify;
    public String title;
    public LinearLayout list;
    public ProgressBar busyView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        ScrollView scroller = new ScrollView(Casa.instance);
        LinearLayout content = new LinearLayout(Casa.instance);
        content.setOrientation(LinearLayout.VERTICAL);
        busyView = new ProgressBar(Casa.instance);
        busyView.setVisibility(View.GONE);
        content.addView(busyView);
        list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        content.addView(list);
        scroller.addView(content);
        return scroller;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        // The base check fails when the page is not attached or there is no action bar host; then
        // nothing is set.
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        // The bar is cleared first so buttons set for another page do not remain.
        bar.clear(false, this);
        bar.setTitle(title);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        return true;
    }

    public void addRow(String key, String label, Object value, int kind, View.OnClickListener listener) {
        rows.put(key, new Row(key, label, value, kind, listener));
        if (!suppressNotify) {
            notifyChanged();
        }
    }

    public void addRowWithIcon(String key, String label, int kind, View.OnClickListener listener) {
        // A null value makes the row show its label alone.
        addRow(key, label, null, kind, listener);
    }

    public void addErrorRow(String key, String label, Object value) {
        Row row = new Row(key, label, value, 0, null);
        row.error = true;
        rows.put(key, row);
        if (!suppressNotify) {
            notifyChanged();
        }
    }

    public void removeRow(String key) {
        // A redraw happens only if a row with that key existed.
        if (rows.remove(key) != null && !suppressNotify) {
            notifyChanged();
        }
    }

    /**
     * Drops the rows whose key starts with the prefix.
     */
    public void addFilter(String prefix) {
        // Keys are copied first so rows can be removed during the loop; the redraw below follows
        // even when no key matched.
        List<String> keys = new ArrayList<>(rows.keySet());
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                rows.remove(key);
            }
        }
        if (!suppressNotify) {
            notifyChanged();
        }
    }

    public void commitRows() {
        notifyChanged();
    }

    /**
     * Shows the rows as they are now, on the UI thread.
     */
    public void notifyChanged() {
        Casa.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is null until createView has run; the map still keeps the rows for a
                // later notifyChanged.
                if (list == null) {
                    return;
                }
                list.removeAllViews();
                int padding = Utils.dp(Casa.instance, 16);
                // Iterates over a copy of the rows taken when the runnable runs.
                for (Row row : new ArrayList<>(rows.values())) {
                    TextView view = new TextView(Casa.instance);
                    // Padding is 16 dp at the sides and 8 dp above and below.
                    view.setPadding(padding, padding / 2, padding, padding / 2);
                    view.setTextColor(Utils.getColor(Casa.instance, row.error ? R.color.highlightColor : R.color.tableText));
                    // A row with label Level and value 5 reads "Level: 5"; without a value it
                    // reads just "Level".
                    view.setText(row.value != null ? row.label + ": " + row.value : row.label);
                    // The key becomes the view's tag, so one listener shared by several rows can
                    // tell them apart.
                    view.setTag(row.key);
                    if (row.listener != null) {
                        view.setOnClickListener(row.listener);
                    }
                    list.addView(view);
                }
            }
        });
    }

    public void setBusy(boolean busy) {
        Casa.instance.runOnUiThread(() -> {
            // busyView exists only after createView, so before that the call does nothing.
            if (busyView != null) {
                busyView.setVisibility(busy ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
