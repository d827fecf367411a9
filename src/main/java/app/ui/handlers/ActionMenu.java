/*
 * Collects menu entries as two parallel lists of text resource ids and listeners, filled in order
 * by chained addItem calls. show lays the entries out as a vertical list inside an AlertDialog. It
 * creates a new Popup, stores the shown dialog in it and hands it to the page. A tap on an entry
 * first dismisses that popup for the page, then passes the entry view, whose id is its text
 * resource, to the entry's listener.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu of actions over a page. Each entry's view has its text's resource id as id; a tap
 * closes the menu and goes to the entry's listener.
 */
public class ActionMenu {
    public final Casa casa;
    public final String title;
    public final List<Integer> texts = new ArrayList<>();
    public final List<View.OnClickListener> listeners = new ArrayList<>();
    public Utils.Popup popup;

    public ActionMenu(Casa casa, String title) {
        this.casa = casa;
        this.title = title;
    }

    public static ActionMenu create(Casa casa, String title) {
        return new ActionMenu(casa, title);
    }

    public static ActionMenu create(Casa casa) {
        return new ActionMenu(casa, null);
    }

    public ActionMenu addItem(int text, View.OnClickListener listener) {
        texts.add(text);
        listeners.add(listener);
        return this;
    }

    /**
     * Shows the menu for page; anchor is the view it was asked for from.
     */
    public void show(BasePage page, String tag, View anchor) {
        LinearLayout list = new LinearLayout(casa);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is turned into pixels for this screen and used on all four sides of each entry.
        int padding = Utils.dp(casa, 16);
        // Each entry listener reads this field only when tapped, so it dismisses the popup of the
        // most recent show.
        popup = new Utils.Popup();
        for (int i = 0; i < texts.size(); i++) {
            View.OnClickListener listener = listeners.get(i);
            TextView item = new TextView(casa);
            item.setId(texts.get(i));
            item.setText(texts.get(i));
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(Utils.getColor(casa, R.color.tableText));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.dismissPopup(casa, popup, page);
                    listener.onClick(view);
                }
            });
            list.addView(item);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(casa).setView(list);
        // Menus made by create without a title show no title bar.
        if (title != null) {
            builder.setTitle(title);
        }
        popup.dialog = builder.show();
        // The page keeps the popup so it can dismiss it later.
        page.popup = popup;
    }
}
