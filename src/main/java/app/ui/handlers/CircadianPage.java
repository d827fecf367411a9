/*
 * Lists the network's circadian profiles as rows tagged with each profile, rebuilt on every
 * setupViews. The add button gathers the profiles of all other networks into a single-choice
 * SelectionPage. Tapping a row asks whether to remove that profile, and confirmProfile applies the
 * answer and refreshes the page.
 */
package app.ui.handlers;

import android.view.View;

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
public class CircadianPage extends RowListPage {
    public Network network;

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.circadian_title);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
    }

    @Override
    public void setupViews() {
        // Nothing is drawn until both the row list view and the network exist.
        if (rows == null || network == null) {
            return;
        }
        rows.removeAllViews();
        for (CircadianProfile profile : network.getCircadianProfiles()) {
            addRow(profile.name(), profile);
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
            // The removal holds the profile list's own lock, so it cannot overlap other code that
            // syncs on the same list; markChanged then records the edit on the network.
            synchronized (network.circadianProfiles) {
                network.circadianProfiles.remove(profile);
            }
            network.markChanged();
        }
        // The page is refreshed even when remove is false.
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
                // The page's own network is skipped, so only profiles from other networks are
                // offered for copying.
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
