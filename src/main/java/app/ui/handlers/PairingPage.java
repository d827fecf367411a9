package app.ui.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ble.gateway.core.StateCallback;
import app.core.Device;
import app.model.AccessRole;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The units found nearby that are in no network yet, strongest signal first. A tap pairs one into
 * the network (after the access check): it is named, and on Proceed it is paired over Bluetooth
 * and added to the network and its grid under that name. Pairings asked for wait their turn.
 */
public class PairingPage extends BasePage {
    public Network network;
    public BluetoothConnector connector;
    public final List<Device> foundDevices = new ArrayList<>();
    /**
     * The pairings asked for; the first one runs.
     */
    public final List<NetworkNameTask> pairTasks = new ArrayList<>();
    /**
     * Lists what the scan found each second while the page is shown and no pairing runs.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            if (isResumed()) {
                if (pairTasks.isEmpty()) {
                    refreshList();
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * One pairing: start asks for the unit's name, then whether to proceed; the action names the
     * unit once it is paired.
     */
    public class NetworkNameTask {
        public final PairingPage page = PairingPage.this;
        public final Device device;
        public final FoundDeviceView container;
        public final Network network;
        public final boolean granted;
        public Runnable action;
        public Runnable successAction;
        public Runnable retry;

        public NetworkNameTask(Device device, FoundDeviceView container, Network network, boolean granted) {
            this.device = device;
            this.container = container;
            this.network = network;
            this.granted = granted;
            container.startProgress();
        }

        public void start() {
            StateCallback done = new PairResultCallback(this);
            if (!granted) {
                done.onResult(false);
            } else if (action == null) {
                View view = LayoutInflater.from(Casa.instance).inflate(R.layout.dialog_scene_name, null);
                EditText field = view.findViewById(R.id.scene_name);
                field.setText(container.label.getText());
                AlertDialog.Builder builder = Utils.createDialog(Casa.instance, -1, network.name, R.string.found_enterName, null,
                        R.string.btn_ok, new RenameClickListener(this, field), R.string.btn_cancel, new DialogCancelListener(done));
                builder.setView(view);
                Utils.showDialog(Casa.instance, "pairName", builder, false);
            } else {
                successAction = action;
                retry = action;
                Utils.showDialog(Casa.instance, "pairProceed", Utils.createDialog(Casa.instance, -1, network.name, -1,
                        Utils.getString(Casa.instance, R.string.found_pairInfo), R.string.btn_proceed,
                        new ProceedClickListener(page, device, network, done), R.string.btn_cancel, new DialogCancelListener(done)), false);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pairing_page, container, false);
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.found_title);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        return true;
    }

    @Override
    public void setupViews() {
        connector = Casa.instance.bluetoothConnector;
        getView().setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        handler.removeCallbacks(refresher);
        refresher.run();
    }

    /**
     * Lists the unpaired units the scan has seen lately; a row whose unit waits for its pairing
     * keeps its spinner.
     */
    public void refreshList() {
        ViewGroup list = getView() != null ? getView().findViewById(R.id.found_devices) : null;
        if (list == null || connector == null) {
            return;
        }
        foundDevices.clear();
        for (Device device : connector.getConnections()) {
            if (!device.isPaired() && device.isReachable()) {
                foundDevices.add(device);
            }
        }
        Collections.sort(foundDevices, ScoreComparator.instance);
        list.removeAllViews();
        for (Device device : foundDevices) {
            FoundDeviceView row = new FoundDeviceView(Casa.instance, device, this);
            synchronized (pairTasks) {
                for (NetworkNameTask task : pairTasks) {
                    if (task.device == device) {
                        row.startProgress();
                    }
                }
            }
            list.addView(row.container);
        }
    }

    /**
     * A device can be paired when it is in no network and not waiting for a pairing already.
     */
    public boolean canPair(Device device, Network network, FoundDeviceView container) {
        return !device.isPaired() && !container.isBusy();
    }

    /**
     * Drops the pairings that wait.
     */
    public void clearPairing() {
        synchronized (pairTasks) {
            pairTasks.clear();
        }
    }

    /**
     * Pairs the device into the network with the identifier as its next free unit id, named name
     * (null: named later). With progress a progress dialog shows meanwhile, with back the page
     * closes after a pairing, and unless quiet a failure is told. The callback is told the outcome.
     */
    public void connectDevice(Device device, String name, long identifier, StateCallback callback, boolean progress, boolean back, boolean quiet) {
        Network target = null;
        for (Network n : Casa.instance.domain.getNetworks()) {
            if (n.identifier == identifier) {
                target = n;
            }
        }
        if (target == null || connector == null) {
            callback.onResult(false);
            return;
        }
        int unitId = 1;
        while (target.getUnit(unitId) != null) {
            unitId++;
        }
        CasaLog.info(this + " pair " + device + " into " + target + " as " + unitId);
        ConnectTask task = new ConnectTask(this, device, target, unitId, name, callback, back, quiet);
        if (progress) {
            task.progress = Utils.showProgress(Casa.instance, null);
        }
        connector.busy = true;
        BluetoothConnector.pair(device, target, unitId, task);
    }

    @Override
    public void onClick(View view) {
        FoundDeviceView row = FoundDeviceView.fromView(view);
        if (row != null) {
            network.requestAccess(false, AccessRole.RoleManager, 1, new NetworkPairCallback(this, row.device, row, network), false);
        } else if ("back".equals(view.getTag())) {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
