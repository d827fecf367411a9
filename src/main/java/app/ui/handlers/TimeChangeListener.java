package app.ui.handlers;

import app.model.ScheduleTime;

/**
 * Receives the time picked on a time page; null means the pick was cancelled.
 */
public interface TimeChangeListener {
    void onValueChanged(ScheduleTime time);
}
