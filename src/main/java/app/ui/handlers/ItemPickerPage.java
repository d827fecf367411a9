/*
 * A page that lists items looked up by id in the domain, marks the current selection, and reports
 * a tapped item through a callback after navigating back to its parent page. setItems must fill
 * the list before the view is created, because createView checks whether items is empty and
 * setupViews builds one row per item. setupViews registers the page with the domain's dispatcher,
 * and onDestroyView unregisters it. In between, a change to a listed item calls rebuildItemList.
 */
package app.ui.handlers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.ControlStrings;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;
import app.log.format.LogMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemPickerPage extends BasePage {
    /**
     * Receives the tapped row's item. It is called after navigation back to the parent page has
     * been started.
     */
    public interface ItemSelectionCallback {
        void onItemSelected(ControlStrings ctrl);
    }

    /**
     * Filled only by setItems and never cleared here, so calling setItems twice appends the second
     * batch to the first.
     */
    public final List<ControlStrings> items = new ArrayList<ControlStrings>();
    /**
     * String resource id shown as the action bar title.
     */
    public int titleRes;
    /**
     * Compared by reference in setupViews to pick the row whose icon gets a highlighted border.
     */
    public ControlStrings selected;
    public ItemSelectionCallback callback;

    @Override
    public boolean setupDialogButtons(boolean flag) {
        // The action bar is rebuilt only when the superclass accepts the setup, and a false result
        // from it is passed on unchanged.
        if (super.setupDialogButtons(flag)){
            ActionBarHost actionbar = getActionBarHost();
            if (actionbar != null){
                actionbar.clear(false, this);
                actionbar.setTitle(titleRes);
                // The back button's tag is the string "back", which onClick checks for.
                actionbar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, Boolean.TRUE);
            }
            return true;
        }
        return false;
    }

    public void setItems(ControlStrings ctrl, int titleResId, Iterable<Integer> ids, ItemSelectionCallback cb, boolean flag){
        // Each id is resolved through the domain, and whatever getItem returns is added as is.
        for (int id : ids){
            ControlStrings network = Casa.instance.domain.getItem(id);
            items.add(network);
        }
        // Sorting uses the natural order of ControlStrings. With flag false, the iteration order
        // of ids is kept.
        if (flag){ Collections.sort(items); }
        selected = ctrl;
        titleRes = titleResId;
        callback = cb;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dispatcher registration made in setupViews.
        Casa.instance.domain.unregister(this);
    }

    @Override
    public void setupViews() {
        EventDispatcher dispatcher = Casa.instance.domain.dispatcher;
        // Registration is skipped when the domain has no dispatcher, but the rows are still built.
        if (dispatcher != null) {
            dispatcher.register(this, null, -1L);
        }

        // The root must be a ScrollView whose first child holds the rows. If either is null, setup
        // stops without building rows.
        ScrollView scrollRoot = (ScrollView)getView();
        if (scrollRoot == null) {
            return;
        }

        int bgColor = Utils.getColor(Casa.instance, R.color.lightbackground);
        scrollRoot.setBackgroundColor(bgColor);
        ViewGroup container = (ViewGroup)scrollRoot.getChildAt(0);
        if (container == null) {
            return;
        }

        // Old rows are removed first, so running setup again does not duplicate them.
        container.removeAllViews();
        for (ControlStrings ctrl : items) {
            LayoutInflater inflater = Casa.instance.getLayoutInflater();
            ViewGroup itemView = (ViewGroup)inflater.inflate(R.layout.appearance_item, null);
            // Each row wraps a freshly inflated appearance_item view, and bind() fills it from
            // item with no extra data.
            ItemRow itemRow = new ItemRow(Casa.instance, itemView);
            itemRow.item = ctrl;
            itemRow.extra = null;
            itemRow.bind();
            if (ctrl.isEnocean()) {
                TextView label = (TextView)itemView.findViewById(R.id.lamp_label);
                // label text comes from a string resource named after the switch style
                String resName = LogMessages.newBuilder("enocean_switch_style").append(ctrl.getSwitchStyle().ordinal()).toString();
                Resources res = Casa.instance.getResources();
                int resId = res.getIdentifier(resName, "string", "veldenia.tridonic");
                // getIdentifier returns 0 when no such string exists, so the label keeps the text
                // set by bind().
                if (resId > 0) {
                    label.setText(resId);
                }
            }
            if (selected == ctrl) {
                RoundedImageView imageView = (RoundedImageView)itemView.findViewById(R.id.lamp_icon);
                // The selected item's icon border is doubled in width, for example from 2 to 4,
                // and recolored.
                imageView.setBorderWidth(imageView.getBorderWidth() * 2.0f);
                int highlightColor = Utils.getColor(Casa.instance, R.color.secondaryhighlight);
                imageView.setBorderColor(highlightColor);
            }
            // Every row reports its clicks to this page's onClick.
            itemView.setOnClickListener(this);
            container.addView(itemView);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        String log = this + "onCreateView";
        CasaLog.info(log);
        // The last argument tells Utils.createView whether any items exist.
        return Utils.createView(Casa.instance, inflater, parent, R.layout.empty, !items.isEmpty());
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // the back button is registered with the "back" tag in initMenu
        if (tag == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
            return;
        }

        // A click on a view that is neither the back button nor a row gives a null row and is
        // ignored.
        ItemRow row = ItemRow.fromView(view);
        if (row != null) {
            // The page navigates back first and then reports row.item. With a null callback the
            // click only closes the page.
            Utils.navigate(Casa.instance, parentPage, this);
            ItemSelectionCallback cb = callback;
            if (cb != null) {
                cb.onItemSelected(row.item);
            }
        }
    }

    @Override
    public void onItemChanged(ControlStrings ctrl){
        // Only a change to an item in the list triggers a rebuild, and contains matches by equals.
        if (items.contains(ctrl)){ rebuildItemList(); }
    }
}
