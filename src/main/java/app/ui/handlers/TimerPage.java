/*
 * Edits the two presence timeouts of a network on a working object. setNetwork must be called
 * first: it builds that object from the network's control settings through a JSON round trip, or
 * starts from defaults when there are none. Each timeout row opens a number prompt. Done stores
 * the object in the settings, raises their revision and marks the network changed, and cancel
 * leaves without storing it.
 */
package app.ui.handlers;

import android.view.View;

import app.model.ControlSettings;
import app.model.Network;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The presence timeouts of a network's sensors: how long the light stays after the last
 * presence, and how long it then stays dimmed. Done stores them in the network's settings.
 */
public class TimerPage extends RowListPage {
    public Network network;
    /**
     * The timeouts being edited, a copy until done.
     */
    public ControlSettings durations;

    public void setNetwork(Network network) {
        this.network = network;
        ControlSettings current = network.getSettings().control;
        durations = current != null ? ControlSettings.fromJson(current.toJson()) : new ControlSettings();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.unit_sensorTimeout);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_cancel), "back", null, this, true);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
    }

    @Override
    public void setupViews() {
        if (rows == null || durations == null) {
            return;
        }
        rows.removeAllViews();
        addRow(Utils.getString(Casa.instance, R.string.timer_primary) + ": " + durations.primaryTimeout + " " + Utils.getString(Casa.instance, R.string.time_minutesShort), "primary");
        addRow(Utils.getString(Casa.instance, R.string.timer_secondary) + ": " + durations.secondaryTimeout + " " + Utils.getString(Casa.instance, R.string.time_minutesShort), "secondary");
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("done".equals(tag)) {
            network.getSettings().control = durations;
            // The revision is raised on every done, even when no timeout changed.
            network.getSettings().revision++;
            network.markChanged();
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("primary".equals(tag) || "secondary".equals(tag)) {
            boolean primary = "primary".equals(tag);
            // The prompt works in seconds while the timeouts are in minutes, so a primary timeout
            // of 5 opens the prompt at 300. The answer goes to a DurationListener for the chosen
            // row, and then the page is rebuilt to show the new value.
            SceneSettingsFragment.askNumber(R.string.unit_sensorTimeoutSeconds, (primary ? durations.primaryTimeout : durations.secondaryTimeout) * 60, value -> {
                new DurationListener(this, primary).onValueChanged(value);
                Utils.refreshPage(this);
            });
        }
    }
}
