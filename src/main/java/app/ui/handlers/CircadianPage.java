package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.CircadianProfile;
import app.model.Network;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The circadian profiles of a network: add copies a profile of another network, a tap offers to
 * remove one.
 */
public class CircadianPage extends BasePage {
    public Network network;
    public LinearLayout rows;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(Casa.instance);
        rows = new LinearLayout(Casa.instance);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        return scroll;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.circadian_title);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
        return true;
    }

    @Override
    public void setupViews() {
        if (rows == null || network == null) {
            return;
        }
        rows.removeAllViews();
        for (CircadianProfile profile : network.getCircadianProfiles()) {
            TextView row = new TextView(Casa.instance);
            row.setText(profile.name());
            row.setTag(profile);
            row.setMinHeight(Utils.dp(Casa.instance, 48));
            row.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
            row.setOnClickListener(this);
            rows.addView(row);
        }
    }

    public void refreshAfterAdd() {
        Utils.refreshPage(this);
    }

    /**
     * With remove, the profile leaves the network.
     */
    public void confirmProfile(CircadianProfile profile, boolean remove) {
        if (remove) {
            synchronized (network.circadianProfiles) {
                network.circadianProfiles.remove(profile);
            }
            network.markChanged();
        }
        Utils.refreshPage(this);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("add".equals(tag)) {
            List<CircadianProfile> profiles = new ArrayList<>();
            for (Network other : Casa.instance.domain.getNetworks()) {
                if (other != network) {
                    profiles.addAll(other.getCircadianProfiles());
                }
            }
            SelectionPage.show(this, R.string.circadian_title, profiles, null, SceneSelectMode.SceneSelectModeSingle, new SelectedItemListener(this));
        } else if (tag instanceof CircadianProfile) {
            Utils.showDialog(Casa.instance, "removeProfile", R.string.circadian_reallyRemove, R.string.btn_yes, new ConfirmClickListener4(this, (CircadianProfile) tag), R.string.btn_no, null);
        }
    }
}
