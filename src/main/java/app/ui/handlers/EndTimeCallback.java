/*
 * Applies an end time chosen for an event page's scene and then refreshes the page; a null value
 * changes nothing.
 */
package app.ui.handlers;

import app.model.DateType;
import app.model.ScheduleTime;
import app.util.CasaLog;

public final class EndTimeCallback implements TimeChangeListener {
    public final EventPage owner;

    public EndTimeCallback(EventPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(ScheduleTime scheduleTime) {
        EventPage owner = this.owner;
        CasaLog.info("done end time " + scheduleTime);
        if (scheduleTime != null) {
            // An "after" time becomes a delay of its offset and clears the fixed off time. Any
            // other date type becomes the fixed off time with a delay of 0, so only one of the two
            // is active.
            if (scheduleTime.dateType == DateType.DateTypeAfter) {
                owner.scene.offTime = null;
                owner.scene.setDelay(scheduleTime.offset);
                CasaLog.info("set duration " + scheduleTime.offset);
            } else {
                owner.scene.offTime = scheduleTime;
                owner.scene.setDelay(0);
                CasaLog.info("duration 0");
            }
            owner.endTimeSet = true;
            // The end time label is rewritten only for a fixed off time, not for a delay.
            if (owner.scene.offTime != null) {
                owner.endTimeView.setText(owner.formatEndTime(owner.scene.offTime, true));
            }
            owner.updateView();
        }
    }
}
