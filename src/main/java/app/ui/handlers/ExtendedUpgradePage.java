/*
 * Runs firmware updates over a list of units one at a time, and shows the counts and the progress.
 * The start button marks a run, starts a one-second timer that posts refreshes through
 * DelayedUiTask, and calls upgradeNext. upgradeNext starts the update of the next unit that has a
 * device. Progress arrives in onLevel: a final state goes to pendingCall, and other states refresh
 * the page. setState(0) ends a run and stops the timer. confirmReset starts the counting over.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ble.gateway.core.LevelListener;
import app.ble.gateway.core.StateCallback;
import app.ble.gateway.core.UpdateProcess;
import app.ble.gateway.core.UpdateState;
import app.core.Device;
import app.model.Network;
import app.model.Unit;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Brings every lamp of a network to the extended firmware, one after the other, and counts the
 * lamps done.
 */
public class ExtendedUpgradePage extends RowListPage implements LevelListener, Runnable {
    public enum UpgradeState {
        UpgradeStateStarting,
        UpgradeStateRunning,
        UpgradeStateDone
    }

    public enum UpgradeStep {
        UpgradeStepNone,
        UpgradeStepUpdateUnits,
        UpgradeStepUpdateSwitches,
        UpgradeStepDone
    }

    /**
     * Told when a lamp's update ended.
     */
    public interface Listener {
        void onUnitUpgraded(ExtendedUpgradePage page);
    }

    public Network network;
    public final List<Unit> upgradeUnits = new ArrayList<>();
    public UpgradeState upgradeState = UpgradeState.UpgradeStateStarting;
    public UpgradeStep upgradeStep = UpgradeStep.UpgradeStepNone;
    public int legacyCount;
    public int upgradableCount;
    public int completedCount;
    /**
     * The next lamp to update, and the callback of the running one.
     */
    public int nextIndex;
    public StateCallback pendingCall;
    public Listener listener;
    public UpdateProcess updateProcess;
    public Device device;
    public int state;
    public float level;
    public Timer timer;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createForm();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.network_upgrade);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        // The back button's last flag is false only while a run is in progress.
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, upgradeState != UpgradeState.UpgradeStateRunning);
    }

    @Override
    public void setupViews() {
        if (rows == null) {
            return;
        }
        rows.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        rows.removeAllViews();
        // The counts text gets, in this order: the completed units, the number of units in the
        // list, and legacyCount.
        addText(Utils.formatString(Casa.instance, R.string.upgrade_counts, completedCount, upgradeUnits.size(), legacyCount), R.color.tableText);
        if (upgradeState == UpgradeState.UpgradeStateRunning) {
            // level is shown as a whole percentage, so 0.42 shows "42 %".
            addText(Math.round(level * 100) + " %", R.color.listtext);
        } else if (!upgradeUnits.isEmpty()) {
            addButton(R.string.update_start);
            addButton(R.string.upgrade_reset);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getId() == R.string.update_start) {
            upgradeStep = UpgradeStep.UpgradeStepUpdateUnits;
            upgradeState = UpgradeState.UpgradeStateRunning;
            timer = new Timer();
            // The timer fires every second, starting after one second, on its own thread.
            // DelayedUiTask gets this page for each refresh.
            timer.schedule(new DelayedUiTask(this), 1000, 1000);
            upgradeNext();
        } else if (view.getId() == R.string.upgrade_reset) {
            Utils.showDialog(Casa.instance, "upgradeReset", R.string.upgrade_resetInfo, R.string.btn_ok, new ResetDialogListener2(this), R.string.btn_cancel, null);
        }
    }

    /**
     * Starts the update of the next lamp that has a connection, or ends the run.
     */
    public void upgradeNext() {
        while (nextIndex < upgradeUnits.size()) {
            // nextIndex moves past a unit whether or not it has a device. A unit without one is
            // skipped and not tried again in this run.
            device = upgradeUnits.get(nextIndex++).getDevice();
            if (device != null) {
                // pendingCall is set before the update starts, so a final onLevel for this unit
                // finds it.
                pendingCall = new ApplyStateCallback(this, null);
                UpdatePage.startFirmwareUpdate(Casa.instance, device, new FirmwareCheckCallback(this));
                return;
            }
        }
        // Once no unit is left, the step is marked done and setState(0) closes the run.
        upgradeStep = UpgradeStep.UpgradeStepDone;
        setState(0);
    }

    @Override
    public void onLevel(UpdateState updateState, float level) {
        this.level = level;
        // Only succeeded and failed end a unit. Their result goes to pendingCall on the calling
        // thread. Any other state only posts a refresh to the UI thread.
        if (updateState == UpdateState.UpdateSucceeded || updateState == UpdateState.UpdateFailed) {
            StateCallback call = pendingCall;
            if (call != null) {
                call.onResult(updateState == UpdateState.UpdateSucceeded);
            }
        } else {
            Casa.instance.runOnUiThread(new PageRefresher(this));
        }
    }

    /**
     * 0 ends a run: the timer stops and the page shows the counts.
     */
    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            // After at least one unit was taken, the run counts as done. If none was taken, for
            // example right after confirmReset set nextIndex to 0, the page goes back to starting.
            upgradeState = nextIndex > 0 ? UpgradeState.UpgradeStateDone : UpgradeState.UpgradeStateStarting;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        refresh();
    }

    /**
     * Counts again from count and starts over with the first lamp.
     */
    public void confirmReset(int count) {
        // completedCount takes the given count instead of restarting from zero.
        completedCount = count;
        nextIndex = 0;
        upgradeStep = UpgradeStep.UpgradeStepNone;
        setState(0);
    }

    public void refreshUpgradeSteps() {
        refresh();
    }

    public void refresh() {
        Utils.refreshPage(this);
    }

    @Override
    public void run() {
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the timer would keep posting refreshes after the page is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
