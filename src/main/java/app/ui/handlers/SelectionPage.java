/*
 * A pick list used by several pages. show creates the page over a parent, copies in the items and
 * the initially checked ones, and stores the mode and the listener. Each item becomes a
 * CheckedTextView row. In either single mode, a tap replaces the selection and finishes. In other
 * modes, taps toggle membership in selected and "done" finishes. finish navigates back first and
 * then gives the listener a copy of selected.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CheckedTextView;

import app.model.Describable;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists items (scenes, units, groups, profiles) to pick from. In single mode a tap picks and
 * closes; otherwise taps check items and done hands over the checked ones in the order checked.
 */
public class SelectionPage extends RowListPage {
    public final List<Describable> items = new ArrayList<>();
    public final List<Describable> selected = new ArrayList<>();
    public SceneSelectMode mode = SceneSelectMode.SceneSelectModeSingle;
    public SelectionListener listener;
    public int titleRes;

    /**
     * Opens the page over parent with the items; selected are checked at first.
     */
    public static SelectionPage show(BasePage parent, int titleRes, List<? extends Describable> items, List<? extends Describable> selected, SceneSelectMode mode, SelectionListener listener) {
        SelectionPage page = (SelectionPage) BasePage.createPage(SelectionPage.class.getName(), parent, null, null);
        veldenia.ambi.pages.UI.showPage(page, "SelectionPage", true, true);
        page.titleRes = titleRes;
        page.items.addAll(items);
        if (selected != null) {
            // A null selected means nothing starts checked.
            page.selected.addAll(selected);
        }
        page.mode = mode;
        page.listener = listener;
        return page;
    }

    public boolean isSingle() {
        // Two modes count as single: scene-only and scene-or-unit.
        return mode == SceneSelectMode.SceneSelectModeSingle || mode == SceneSelectMode.SceneOrUnitSelectModeSingle;
    }

    @Override
    public CharSequence getTitle() {
        return titleRes != 0 ? Casa.instance.getText(titleRes) : null;
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        // Cancel uses the "back" tag, so it leaves without calling the listener.
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_cancel), "back", null, this, true);
        if (!isSingle()) {
            bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
        }
    }

    @Override
    public void setupViews() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (Describable item : items) {
            CheckedTextView row = new CheckedTextView(Casa.instance);
            row.setText(item.name());
            row.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
            // contains compares by equals, so initial checks match equal items, not only the same
            // objects.
            row.setChecked(selected.contains(item));
            row.setMinHeight(Utils.dp(Casa.instance, 48));
            row.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
            row.setTag(item);
            row.setOnClickListener(this);
            rows.addView(row);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Describable) {
            Describable item = (Describable) tag;
            if (isSingle()) {
                selected.clear();
                selected.add(item);
                finish();
            } else {
                // remove returns false when the item was not selected, so this one step toggles; a
                // newly checked item goes to the end, which keeps the order of checking.
                if (!selected.remove(item)) {
                    selected.add(item);
                }
                ((CheckedTextView) view).setChecked(selected.contains(item));
            }
        } else if ("done".equals(tag)) {
            finish();
        } else if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }

    public final void finish() {
        Utils.navigate(Casa.instance, parentPage, this);
        if (listener != null) {
            // The listener gets a copy, so later changes to selected do not reach it.
            listener.onItemsSelected(new ArrayList<>(selected));
        }
    }
}
