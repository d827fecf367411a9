/*
 * On a successful result, applies the schedule page's changes and builds a new event for either
 * its target site or its network. The event gets default on and off times, and an EventPage is
 * opened for it under the schedule page's parent. A failed result does nothing.
 */
package app.ui.handlers;

import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.ble.gateway.core.StateCallback;
import app.model.DateType;
import app.model.FixtureGroup;
import app.model.Scene;
import app.model.ScheduleTime;
import app.model.Site;
import app.model.TimeType;
import app.util.Utils;

public final class ScheduleResultCallback implements StateCallback {
    public final SchedulePage page;

    public ScheduleResultCallback(SchedulePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(boolean successful) {
        if (successful) {
            page.applyChanges();
            Site target = page.target;
            Scene event;
            // A target site gives a FixtureGroup; without a target, the event is a plain Scene for
            // the page's network.
            if (target != null) {
                event = new FixtureGroup(target);
            } else {
                event = new Scene(page.network);
            }
            // Default schedule: weekdays from 9:00 to 21:00
            ScheduleTime start = new ScheduleTime(Casa.instance);
            DateType dateType = start.dateType = DateType.DateTypeWeekdays;
            int days = start.weekdays = ScheduleTime.ALL_DAYS_MASK;
            TimeType timeType = start.timeType = TimeType.TimeTypeHourMinute;
            start.hour = 9;
            start.minute = 0;
            event.onTime = start;
            // The off time reuses the on time's date type, day mask and time type, so both ends
            // cover the same days and differ only in the hour.
            ScheduleTime end = new ScheduleTime(Casa.instance);
            end.dateType = dateType;
            end.weekdays = days;
            end.timeType = timeType;
            end.hour = 21;
            end.minute = 0;
            event.offTime = end;
            BasePage parent = page.parentPage;
            var eventPage = BasePage.createPage(EventPage.class.getName(), parent, null, null);
            // setData is called only after showPage. The shown page gets its title, event and a
            // listener tied to this schedule page after it is displayed.
            UI.showPage(eventPage, "EventPage", true, true);
            ((EventPage) eventPage).setData(
                    Utils.getString(Casa.instance, R.string.event_title),
                    event,
                    new EventResultListener(page));
            // savedCount is set to the page's current item count once the event page is open.
            page.savedCount = page.items.size();
        }
    }
}
