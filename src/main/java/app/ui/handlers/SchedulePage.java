package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import app.model.AccessRole;
import app.model.Network;
import app.model.Scene;
import app.model.Site;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The timers of a network: add creates one (weekdays 9:00 to 21:00) and opens it, a tap opens a
 * timer to edit it.
 */
public class SchedulePage extends RowListPage {
    public Network network;
    /**
     * The site whose timers the page shows instead, if any.
     */
    public Site target;
    public final List<Scene> items = new ArrayList<>();
    /**
     * The timer count when the last timer page was opened, and the timer being edited.
     */
    public int savedCount;
    public Scene editing;
    /**
     * The time zone the timers run in, and whether it was changed here.
     */
    public java.util.TimeZone timeZone;
    public boolean timeZoneChanged;

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.schedules_title);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton(Utils.getString(Casa.instance, R.string.settings_timers), "settings", null, this, network != null);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, network != null && network.canModify());
    }

    @Override
    public void setupViews() {
        if (rows == null || network == null) {
            return;
        }
        items.clear();
        synchronized (network.schedules) {
            items.addAll(network.schedules);
        }
        rows.removeAllViews();
        refreshViews();
        for (Scene timer : items) {
            addRow(EventPage.describe(timer), timer);
        }
    }

    /**
     * The first row: the network's time zone; a tap offers this device's.
     */
    public void refreshViews() {
        if (timeZone == null) {
            timeZone = network.timeZone != null ? network.timeZone : java.util.TimeZone.getDefault();
        }
        View row = rows.findViewWithTag("zone");
        TextView zone = row instanceof TextView ? (TextView) row : new TextView(Casa.instance);
        zone.setText(Utils.getString(Casa.instance, R.string.schedules_timeZone) + ": " + timeZone.getID());
        zone.setTag("zone");
        zone.setMinHeight(Utils.dp(Casa.instance, 48));
        zone.setOnClickListener(this);
        if (row == null) {
            rows.addView(zone, 0);
        }
    }

    /**
     * The network takes the chosen time zone.
     */
    public void applyTimeZone() {
        if (timeZoneChanged) {
            network.timeZone = timeZone;
            network.markChanged();
        }
    }

    /**
     * Ends the edit of the timer before another one opens.
     */
    public void applyChanges() {
        editing = null;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("settings".equals(tag)) {
            SettingsPage page = (SettingsPage) BasePage.createPage(SettingsPage.class.getName(), this, null, null);
            UI.showPage(page, "SettingsPage", true, true);
            page.setNetwork(network);
        } else if ("zone".equals(tag)) {
            java.util.TimeZone local = java.util.TimeZone.getDefault();
            Utils.showDialog(Casa.instance, "timeZone", Utils.createDialog(Casa.instance, R.string.schedules_timeZone, null, -1, local.getID(), R.string.btn_ok, new TimeZoneDialogListener(this, local), R.string.btn_cancel, null), true);
        } else if ("add".equals(tag)) {
            network.requestAccess(false, AccessRole.RoleManager, 1, new ScheduleResultCallback(this), false);
        } else if (tag instanceof Scene) {
            applyChanges();
            editing = (Scene) tag;
            EventPage page = (EventPage) BasePage.createPage(EventPage.class.getName(), parentPage, null, null);
            UI.showPage(page, "EventPage", true, true);
            page.setData(Utils.getString(Casa.instance, R.string.event_title), editing.copy(), new EventResultListener(this));
        }
    }
}
