/*
 * Page that lists the network types from a string array, one tappable row per entry, with an icon,
 * the type name, a description and a check mark on the type currently chosen in navigator. Rows
 * carry their NetworkType as tag and share one kind of click listener; the action bar gets a title
 * and a back button that navigates to the parent page. setupViews rebuilds the list from scratch
 * each time it runs, so it can be called again after the selection changes.
 */
package app.ui.handlers;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.NetworkType;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public class NetworkTypePage extends BasePage {
    /**
     * Source of the current selection; setupViews reads its networkType, so it must be non-null
     * before the rows are built.
     */
    public UpgradePage navigator;

    @Override
    public boolean setupDialogButtons(boolean createNew) {
        // The bar is changed only when the base class accepts the setup; its false result is
        // passed through unchanged.
        if(super.setupDialogButtons(createNew)) {
            ActionBarHost actionBar = this.getActionBarHost();
            if(actionBar != null) {
                actionBar.setTitle(R.string.network_selectNetworkType);
                // Existing buttons are cleared before the back button is added with the tag "back"
                // that onClick checks.
                actionBar.clear(false, this);
                actionBar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a vertical column that fills the row's height; direction is OR-ed with 16, the value
     * of Gravity.CENTER_VERTICAL, so content is centered vertically with the given horizontal
     * alignment.
     */
    public final LinearLayout createRowLayout(int direction) {
        LinearLayout row = new LinearLayout(Casa.instance);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        row.setGravity(direction | 16);
        return row;
    }

    @Override
    public void setupViews() {
        View layout = this.getView();
        // Without a view there is nothing to fill.
        if(layout == null) {
            return;
        }

        layout.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        LinearLayout vlayout = (LinearLayout)layout.findViewById(R.id.network_type_list);

        // Old rows are removed first so repeated calls don't stack duplicate rows.
        vlayout.removeAllViews();
        String[] stypes = Casa.instance.getResources().getStringArray(R.array.networktypes);

        for(int i = 0; i < stypes.length; ++i) {
            String text = stypes[i];
            // The type comes from the array position, so the order of the string array must match
            // what NetworkType.fromIndex returns for each index.
            NetworkType type = NetworkType.fromIndex(i);
            LinearLayout row = Utils.createRow(Casa.instance, 90, 0);

            // create left icon
            LinearLayout hlayout = this.createRowLayout(Gravity.CENTER_HORIZONTAL);
            ImageView requiredPermission = new ImageView(Casa.instance);
            // Sizes are dp converted to pixels by display density, e.g. at density 2.0 the 60 dp
            // minimum width is 120 px and the 16 dp padding is 32 px.
            requiredPermission.setMinimumWidth(Math.round(60.0F * Casa.instance.getResources().getDisplayMetrics().density));
            int padding = Math.round(16.0F * Casa.instance.getResources().getDisplayMetrics().density);
            requiredPermission.setPadding(padding, padding, padding, padding);
            hlayout.addView(requiredPermission);
            row.addView(hlayout);

            // create network text
            hlayout = new LinearLayout(Casa.instance);
            // Weight 1 lets the text column take the width left between the icon and check
            // columns.
            hlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
            hlayout.setOrientation(LinearLayout.VERTICAL);
            hlayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            TextView title = new TextView(Casa.instance);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so both text sizes follow the user's font
            // scale.
            title.setTextSize(2, 16.0F);
            title.setTextColor(Utils.getColor(Casa.instance, R.color.tableText));
            title.setCompoundDrawablePadding(Math.round(16.0F * Casa.instance.getResources().getDisplayMetrics().density));
            title.setText(text);
            hlayout.addView(title);

            TextView info = new TextView(Casa.instance);
            info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            info.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            info.setTextSize(2, 14.0F);
            info.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
            hlayout.addView(info);
            row.addView(hlayout);

            // icon and description by type: 1 closed, 2 protected, 3 open, otherwise private
            int typeicon;
            int typeinfo;
            // The switch uses the enum's declaration order, so reordering NetworkType changes
            // which icon and description each row gets.
            switch(type.ordinal()) {
            case 1:
                typeicon = R.drawable.icon_admin;
                typeinfo = R.string.network_typeClosedInfo;
                break;
            case 2:
                typeicon = R.drawable.icon_protected;
                typeinfo = R.string.network_typeProtectedInfo;
                break;
            case 3:
                typeicon = R.drawable.icon_public;
                typeinfo = R.string.network_typeOpenInfo;
                break;
            default:
                typeicon = R.drawable.icon_not_shared;
                typeinfo = R.string.network_typePrivateInfo;
                break;
            }

            if (Casa.instance.ui.showIcons()) {
                requiredPermission.setImageDrawable(Utils.getDrawable(Casa.instance, typeicon));
                Casa.instance.ui.applyStyle(requiredPermission, false, false);
            }
            else {
                // With icons off, a fully transparent drawable keeps the view in the row while its
                // padding is cleared.
                requiredPermission.setImageDrawable(new ColorDrawable(0));
                requiredPermission.setMinimumWidth(padding); // shrink to the padding width
                requiredPermission.setPadding(0, 0, 0, 0);
            }

            info.setText(typeinfo);
            // The tag carries the row's type to the NetworkTypeClickListener, which is given this
            // page.
            row.setTag(type);
            row.setOnClickListener(new NetworkTypeClickListener(this));
            vlayout.addView(row);

            // add selection status in right side
            hlayout = this.createRowLayout(Gravity.END);
            ImageView check = new ImageView(Casa.instance);
            check.setMinimumWidth(Math.round(60.0F * Casa.instance.getResources().getDisplayMetrics().density));
            check.setPadding(padding, padding, padding, padding);

            // Only the row matching navigator.networkType gets the check; the others keep an empty
            // image with the same minimum width and padding.
            if(type == this.navigator.networkType) {
                Drawable icon = Utils.getDrawable(Casa.instance, R.drawable.icon_checked);
                // mutate() gives this drawable its own state, so the color filter doesn't spread
                // to other users of the same resource.
                icon = icon.mutate();
                icon.setColorFilter(Utils.checkTint);
                check.setImageDrawable(icon);
            }

            hlayout.addView(check);
            row.addView(hlayout);
            Utils.invalidateLayout(Casa.instance, vlayout);
        }
    }

    @Override
    public void onClick(View view) {
        // == compares references; it holds for the "back" literal used in setupDialogButtons
        // because Java interns equal literals, but not for an equal string built at run time.
        if(view.getTag() == "back") {
            Utils.navigate(Casa.instance, this.parentPage, this);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container, leaving that to the caller.
        CasaLog.info(this + "onCreateView ");
        return inflater.inflate(R.layout.network_type_page, container, false);
    }
}
