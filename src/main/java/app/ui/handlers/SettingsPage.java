package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.model.AccessRole;
import app.model.Network;
import app.ui.model.SwitchState;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Timer;

/**
 * Whether a network's timers run. The switch is read again every 5 s while the page is shown; a
 * change needs the manager role and is stored in the network.
 */
public class SettingsPage extends RowListPage implements Runnable {
    /**
     * The network whose setting is shown, read again by the timer.
     */
    public Network refreshData;
    public boolean refreshing;
    public SwitchState toggle;
    public Timer timer;
    public View row;

    public void setNetwork(Network network) {
        refreshData = network;
        toggle = new SwitchState(network.timersEnabled);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createRows();
        row = inflater.inflate(R.layout.device_control, rows, false);
        ((TextView) row.findViewById(R.id.device_control_label)).setText(R.string.settings_timers);
        rows.addView(row);
        return rows;
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.schedules_title);
    }

    @Override
    public void setupViews() {
        if (toggle == null) {
            return;
        }
        CompoundButton button = (CompoundButton) row.findViewById(R.id.device_control_switch);
        button.setOnCheckedChangeListener(null);
        button.setChecked(toggle.on);
        button.setOnCheckedChangeListener(new DolphinCheckListener(this, row));
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new PageRefreshTask(this), 5000, 5000);
        }
    }

    /**
     * The timer's read of the setting, on the UI thread.
     */
    @Override
    public void run() {
        toggle.on = refreshData.timersEnabled;
        refreshing = false;
        if (getView() != null) {
            setupViews();
        }
    }

    @Override
    public void onClick(View view) {
        if ("back".equals(view.getTag())) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view == row) {
            refreshData.requestAccess(false, AccessRole.RoleManager, 1, new ResultPostListener(this, view), false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
