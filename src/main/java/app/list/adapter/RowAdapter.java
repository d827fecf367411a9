package app.list.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Utils;
import h.a.i.h.b.a.sort.model.LabeledItem;
import h.a.i.h.b.a.sort.model.Named;
import h.a.i.h.b.a.sort.model.Snapshot;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of rows in a vertical layout: a LabeledItem as a header, a Snapshot as a row that
 * reports a tap to its callback, any other item as a line of info text.
 */
public class RowAdapter {
    public final LinearLayout container;
    public final List<Named> items = new ArrayList<>();

    public RowAdapter(LinearLayout container) {
        this.container = container;
    }

    public void setItems(List<? extends Named> rows) {
        items.clear();
        items.addAll(rows);
        container.removeAllViews();
        int padding = Utils.dp(container.getContext(), 16);
        for (Named item : items) {
            TextView row = new TextView(container.getContext());
            row.setPadding(padding, padding / 2, padding, padding / 2);
            if (item instanceof LabeledItem) {
                row.setTypeface(Typeface.DEFAULT_BOLD);
                row.setTextColor(Utils.getColor(container.getContext(), R.color.tableText));
                row.setText(item.name);
            } else if (item instanceof Snapshot) {
                Snapshot snapshot = (Snapshot) item;
                row.setBackgroundColor(Utils.getColor(container.getContext(), R.color.white));
                row.setTextColor(Utils.getColor(container.getContext(), R.color.tableText));
                // A history entry shows its time, the device that made it and its description.
                row.setText(snapshot.path != null ? snapshot.name + "\n" + snapshot.path + " " + snapshot.hash : snapshot.name);
                row.setTag(snapshot);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (snapshot.callback != null) {
                            snapshot.callback.onSelected(snapshot, view);
                        }
                    }
                });
            } else {
                row.setTextColor(Utils.getColor(container.getContext(), R.color.listtext));
                row.setText(item.name);
            }
            container.addView(row);
        }
    }
}
