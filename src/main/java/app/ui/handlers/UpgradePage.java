/*
 * Rows tagged by name open sub-pages or dialogs for one network, most of them only after an admin
 * access request. The page keeps a picked network type until Done calls save. setupViews copies
 * the type, firmware grade and, for extended firmware, a key store copy from the network on the
 * first pass or after reload; it then draws the rows and calls refreshFixtures. finishRefresh
 * fills the fixtures row from the types collected by addFixtureIds. scheduleRetry calls
 * refreshFixtures again a second later while the view still exists.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.AccessRole;
import app.model.BooleanCallback;
import app.model.SensorState;
import app.model.FirmwareGrade;
import app.model.KeyStore;
import app.model.Network;
import app.model.NetworkType;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The network setup: its type, security and performance, the settings of all units, control
 * options, the firmware of the units and the backups. A changed type is saved with Done.
 */
public class UpgradePage extends RowListPage {
    /**
     * Progress of the fixture list: finishRefresh sets Done, and abortRefresh sets None.
     */
    public enum Step {
        UpgradeStepNone,
        UpgradeStepRefreshFixtures,
        UpgradeStepDone
    }

    public Network network;
    /**
     * Set by reload so the next setupViews re-reads type, grade and key store from the network,
     * dropping an unsaved pick.
     */
    public boolean networkChanged;
    /**
     * The share of the units' configuration memory the network takes, in percent.
     */
    public float configUsage;

    /**
     * The type shown and saved; it is null until the first setupViews copies it from the network.
     */
    public NetworkType networkType;
    public FirmwareGrade firmwareGrade;
    /**
     * The copy of the key store a new type is applied to, for extended firmware.
     */
    public KeyStore networkConfig;
    /**
     * Handed to the Done button in addButtons; save applies networkType only while this is set,
     * and setupViews clears it whenever it re-reads the network.
     */
    public boolean modified;
    public TextView networkTypeLabel;
    /**
     * Redraws the parent page when there is one; refreshPage does nothing if that page has no
     * view.
     */
    public final Runnable changeHandler = new Runnable() {
        @Override
        public void run() {
            if (parentPage != null) {
                Utils.refreshPage(parentPage);
            }
        }
    };

    /**
     * The fixture types of the network's units; selectedIndex is the one shown first.
     */
    public final List<SensorState> fixtureStrings = new ArrayList<>();
    public int selectedIndex;
    /**
     * abortRefresh resets this retry count to 0.
     */
    public int retryCount;
    public Step step = Step.UpgradeStepNone;
    public TextView fixturesLabel;

    /**
     * Looks the name up by the type's ordinal in the networktypes array; an ordinal past the
     * array's end gives an empty string instead of an exception.
     */
    public static String networkTypeName(Casa casa, NetworkType type) {
        String[] names = casa.getResources().getStringArray(R.array.networktypes);
        return type.ordinal() < names.length ? names[type.ordinal()] : "";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        // The superclass view must be a ScrollView; fill-viewport stretches its child to at least
        // the scroller's height when there are few rows.
        ScrollView scroller = (ScrollView) super.createView(inflater, container, savedInstanceState);
        scroller.setFillViewport(true);
        return scroller;
    }

    @Override
    public CharSequence getTitle() {
        // A missing network or a network without a name gives an empty title.
        return network != null ? Utils.emptyIfNull(network.name) : "";
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        // The button is tagged done, which onClick maps to save, and receives modified.
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, modified);
    }

    @Override
    public void setupViews() {
        ViewGroup root = (ViewGroup) getView();
        if (root == null || network == null) {
            return;
        }
        // On the first pass (networkType still null) or after reload, the page re-reads the
        // network; otherwise the user's pick survives redraws. The key store is copied only for
        // extended firmware, so only then does save send one.
        if (networkChanged || networkType == null) {
            networkChanged = false;
            modified = false;
            networkType = network.networkType;
            firmwareGrade = network.firmwareGrade;
            networkConfig = firmwareGrade == FirmwareGrade.FirmwareGradeExtended && network.keyStore != null ? network.keyStore.copy() : null;
        }
        root.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        // The rows go into the scroller's first child, which must be a LinearLayout. It is emptied
        // first so a redraw does not duplicate rows.
        LinearLayout list = (LinearLayout) root.getChildAt(0);
        list.removeAllViews();
        // Only the type row's detail text is kept, so updateViews can show the current type name
        // in it.
        networkTypeLabel = addRow(list, R.string.network_type, "type");
        addRow(list, R.string.more_network_setup_performance, "security");
        addRow(list, R.string.network_configure_title, "configure");
        addRow(list, R.string.network_control_options, "options");
        addRow(list, R.string.network_update, "update");
        addRow(list, R.string.network_upgrade, "firmware");
        addRow(list, R.string.networkHistory_title, "backups");
        addRow(list, R.string.dolphin_add, "nfc");
        // The fixtures and config usage rows have no tag, so they only show data and ignore taps.
        fixturesLabel = addRow(list, R.string.network_fixtures, null);
        TextView usage = addRow(list, R.string.network_configUsage, null);
        // configUsage is already a percentage; %.0f rounds it, so 42.6 shows as 43%.
        usage.setText(String.format(java.util.Locale.US, "%.0f%%", configUsage));
        updateViews();
        // refreshFixtures reads network.getUnits, so it depends on the null check at the top.
        refreshFixtures();
    }

    /**
     * A row with a title and a detail text, which is returned; a row with a tag opens its page.
     */
    public final TextView addRow(LinearLayout list, int title, String tag) {
        // Rows are 56 dp high with 16 dp side padding. The label takes the free width (weight 1),
        // and the detail keeps its own width at the right. A divider follows each row.
        LinearLayout row = Utils.createRow(Casa.instance, 56, 0);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dp(Casa.instance, 16);
        row.setPadding(padding, 0, padding, 0);
        TextView label = new TextView(Casa.instance);
        label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        label.setTextColor(Utils.getColor(Casa.instance, R.color.tableText));
        label.setText(title);
        row.addView(label);
        TextView detail = new TextView(Casa.instance);
        detail.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
        row.addView(detail);
        if (tag != null) {
            row.setTag(tag);
            // Taps come back to this page, and onClick branches on the tag.
            row.setOnClickListener(this);
        }
        list.addView(row);
        list.addView(Utils.newDivider(Casa.instance));
        return detail;
    }

    public void updateViews() {
        if (networkTypeLabel != null) {
            networkTypeLabel.setText(networkTypeName(Casa.instance, networkType));
        }
    }

    public void updateButtons() {
        setupDialogButtons(false);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        CasaLog.info(this + " onClick " + tag);
        if (tag == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (tag == "done") {
            save();
        } else if ("type".equals(tag)) {
            // The type page receives this page as navigator, and the Dolphin and history pages
            // receive the network; each field is set just after the page is shown.
            BasePage page = BasePage.createPage(NetworkTypePage.class.getName(), this, null, null);
            UI.showPage(page, "NetworkTypePage", true, true);
            ((NetworkTypePage) page).navigator = this;
        } else if ("security".equals(tag)) {
            // Security, configure, options and firmware all request admin access first; the object
            // passed in as the callback is what opens the page.
            network.requestAccess(false, AccessRole.RoleAdmin, 0, new SecurityPageOpener(this), false);
        } else if ("configure".equals(tag)) {
            network.requestAccess(false, AccessRole.RoleAdmin, 0, new NetworkPageOpener(this), false);
        } else if ("options".equals(tag)) {
            network.requestAccess(false, AccessRole.RoleAdmin, 0, new NetworkOptionsOpener(this), false);
        } else if ("update".equals(tag)) {
            // Here the gateway update only asks for confirmation; UpdatePageClickListener is the
            // OK handler, and Cancel has none.
            Utils.showDialog(Casa.instance, "updateGateway", R.string.network_updateInfo, R.string.btn_ok, new UpdatePageClickListener(Casa.instance.ui, network), R.string.btn_cancel, null);
        } else if ("firmware".equals(tag)) {
            network.requestAccess(false, AccessRole.RoleAdmin, 0, new ExtendedUpgradeCallback(this), false);
        } else if ("nfc".equals(tag)) {
            BasePage page = BasePage.createPage(DolphinFragment.class.getName(), this, null, null);
            UI.showPage(page, "DolphinPage", true, true);
            ((DolphinFragment) page).gateway = network;
        } else if ("backups".equals(tag)) {
            BasePage page = BasePage.createPage(NetworkHistoryPage.class.getName(), this, null, null);
            UI.showPage(page, "NetworkHistoryPage", true, true);
            ((NetworkHistoryPage) page).network = network;
        }
    }

    /**
     * Saves the picked type. A changed key store goes to the cloud and the units first.
     */
    public final void save() {
        // Without modified, Done only leaves the page. The flag is cleared before the type is
        // applied and the network is marked modified.
        if (modified) {
            modified = false;
            network.setNetworkType(networkType);
            network.markModified();
            // networkConfig is set only for extended firmware, so other networks just store the
            // type. For extended firmware, a NetworkUpdater with the key store copy is handed to
            // the cloud connection check, and its result is only logged.
            if (networkConfig != null) {
                NetworkUpdater updater = new NetworkUpdater(network, new ConditionalRefresher(this), networkConfig, new BooleanCallback() {
                    @Override
                    public void onResult(boolean value) {
                        CasaLog.info(UpgradePage.this + " key store synced " + value);
                    }
                });
                Casa.instance.cloudConnector.checkConnection(new SyncWithCloudCallback(updater));
            }
        }
        // The page is left at once; a key store update goes on after it.
        Utils.navigate(Casa.instance, parentPage, this);
    }

    /**
     * Reads the network's settings again and shows them.
     */
    public void reload() {
        // Setting the flag makes the following refresh re-read the network instead of keeping the
        // current pick.
        networkChanged = true;
        Utils.refreshPage(this);
    }

    @Override
    public void onNetworkUpdated(Network network) {
        // Only an update to this page's own network, compared by identity, triggers a redraw.
        if (network == this.network) {
            Utils.refreshPage(this);
        }
    }

    // ---- the fixture types of the units

    /**
     * Lists the fixture types once all are loaded; RefreshFixturesTask retries a few times.
     */
    public final void refreshFixtures() {
        boolean loaded = true;
        for (Unit unit : network.getUnits()) {
            // A unit without a fixture counts as loaded; any fixture whose status is not Loaded
            // makes the result false.
            if (unit.fixture != null && unit.fixture.status != app.model.FixtureStatus.FixtureStatusLoaded) {
                loaded = false;
            }
        }
        // The loaded flag goes to RefreshFixturesTask, run on the UI thread.
        Casa.instance.runOnUiThread(new RefreshFixturesTask(this, loaded));
    }

    public final void addFixtureIds(int fixtureId) {
        // Ids of 0 or less are skipped, and a fixture already in the list is not added again, so
        // each type appears once.
        SensorState fixture = fixtureId > 0 ? Casa.instance.domain.getFixture(fixtureId) : null;
        if (fixture != null && !fixtureStrings.contains(fixture)) {
            fixtureStrings.add(fixture);
        }
    }

    public final void finishRefresh() {
        step = Step.UpgradeStepDone;
        // The names are joined with ", ", so types A and B show as "A, B"; with no types the label
        // is empty.
        List<String> names = new ArrayList<>();
        for (SensorState fixture : fixtureStrings) {
            names.add(fixture.name);
        }
        if (fixturesLabel != null) {
            fixturesLabel.setText(Utils.join(", ", names));
        }
    }

    public final void scheduleRetry() {
        // Retries after 1000 ms, but only while the page still has a view, so a closed page stops
        // retrying.
        Utils.postDelayed(Casa.instance, new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    refreshFixtures();
                }
            }
        }, 1000);
    }

    public final void abortRefresh() {
        // Resets both step and retry count so the next refresh starts from the beginning.
        step = Step.UpgradeStepNone;
        retryCount = 0;
        CasaLog.info(this + " fixtures not loaded");
    }
}
