/*
 * Edits one timer scene as a list of rows: start, end, duration, one checkbox per weekday, and the
 * scenes it runs. Each row's tag routes its click in onClick. Time pickers and the number dialog
 * build ScheduleTime values through timeAt and EndTimeCallback. Weekday and scene edits change the
 * scene in place. setData must run before the page is drawn, since setupViews draws nothing
 * without a scene.
 */
package app.ui.handlers;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ConditionalSceneItem;
import app.model.DateType;
import app.model.Describable;
import app.model.Scene;
import app.model.Scene2;
import app.model.ScheduleTime;
import app.model.TimeType;
import app.model.TimeWeekday;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One timer: its start, its end (a time, or a duration after the start), its days and the scenes
 * it runs. Done hands the timer to the callback, cancel hands null.
 */
public class EventPage extends RowListPage {
    public String title;
    public Scene scene;
    public SceneEditPage.SceneCallback callback;
    public boolean endTimeSet;
    public TextView endTimeView;

    public void setData(String title, Scene event, SceneEditPage.SceneCallback callback) {
        this.title = title;
        this.scene = event;
        this.callback = callback;
    }

    /**
     * "Mon, Fri 9:00 - 21:00", or "+ 30 min" for a duration.
     */
    public static String describe(Scene timer) {
        // With no start time the text starts empty, so an end time alone gives " - " followed by
        // its time label.
        String text = timer.onTime != null ? timer.onTime.getDayLabel() + " " + timer.onTime.getTimeLabel() : "";
        if (timer.offTime != null) {
            return text + " - " + timer.offTime.getTimeLabel();
        }
        // Without an end time, the delay in minutes and the short minute unit follow the start. A
        // delay of 30 appends " + 30 " and that unit.
        return text + " + " + timer.delay + " " + Utils.getString(Casa.instance, R.string.time_minutesShort);
    }

    /**
     * With withLabel, the event_end text and ": " are put before the time label. Without it, the
     * time label is returned alone.
     */
    public String formatEndTime(ScheduleTime time, boolean withLabel) {
        String text = time.getTimeLabel();
        return withLabel ? Utils.getString(Casa.instance, R.string.event_end) + ": " + text : text;
    }

    public void updateView() {
        Utils.refreshPage(this);
    }

    @Override
    public CharSequence getTitle() {
        return Utils.emptyIfNull(title);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_cancel), "back", null, this, true);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
    }

    @Override
    public void setupViews() {
        // onTime is read below without a null check, so a scene passed to setData must have a
        // start time.
        if (rows == null || scene == null) {
            return;
        }
        rows.removeAllViews();
        addRow(Utils.getString(Casa.instance, R.string.event_start) + ": " + scene.onTime.getTimeLabel(), "start");
        // With no end time the row shows a dash. The row's view is kept in endTimeView.
        endTimeView = addRow(scene.offTime != null ? formatEndTime(scene.offTime, true) : Utils.getString(Casa.instance, R.string.event_end) + ": -", "end");
        // The duration row shows the delay only when there is no end time. With an end time it
        // shows 0.
        addRow(Utils.getString(Casa.instance, R.string.event_duration) + ": " + (scene.offTime == null ? scene.delay : 0) + " " + Utils.getString(Casa.instance, R.string.time_minutesShort), "duration");
        LinearLayout days = new LinearLayout(Casa.instance);
        for (TimeWeekday day : TimeWeekday.values()) {
            CheckBox box = new CheckBox(Casa.instance);
            box.setText(ScheduleTime.getShortDayName(day));
            box.setChecked((scene.onTime.weekdays & day.value) != 0);
            // The box carries its TimeWeekday as tag. onClick uses that tag to flip the day's bit
            // in weekdays.
            box.setTag(day);
            box.setOnClickListener(this);
            days.addView(box);
        }
        rows.addView(days);
        StringBuilder names = new StringBuilder();
        for (ConditionalSceneItem task : scene.getTasks()) {
            // Task names are joined with ", ", with no separator before the first.
            names.append(names.length() > 0 ? ", " : "").append(task.name());
        }
        addRow(Utils.getString(Casa.instance, R.string.tab_scenes) + ": " + names, "scenes");
    }

    /**
     * A time of day on the timer's days.
     */
    public final ScheduleTime timeAt(int hour, int minute) {
        ScheduleTime time = new ScheduleTime(Casa.instance);
        time.dateType = DateType.DateTypeWeekdays;
        // A newly picked time takes the start's weekdays, so the chosen days carry over to it.
        time.weekdays = scene.onTime.weekdays;
        time.timeType = TimeType.TimeTypeHourMinute;
        time.hour = hour;
        time.minute = minute;
        return time;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
            // The page is left first. Cancel then hands null to the callback, while done hands the
            // edited scene.
            callback.onResult(null);
        } else if ("done".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
            callback.onResult(scene);
        } else if ("start".equals(tag)) {
            new TimePickerDialog(Casa.instance, (picker, hour, minute) -> {
                scene.onTime = timeAt(hour, minute);
                updateView();
            }, scene.onTime.hour, scene.onTime.minute, true).show();
        } else if ("end".equals(tag)) {
            // The end picker opens at the end time, or at the start time when there is none.
            ScheduleTime end = scene.offTime != null ? scene.offTime : scene.onTime;
            new TimePickerDialog(Casa.instance, (picker, hour, minute) -> new EndTimeCallback(this).onValueChanged(timeAt(hour, minute)), end.hour, end.minute, true).show();
        } else if ("duration".equals(tag)) {
            // The entered minutes become a ScheduleTime of DateTypeAfter with the value as offset.
            // That time goes to EndTimeCallback just as a picked end time does.
            SceneSettingsFragment.askNumber(R.string.event_duration, scene.delay, value -> {
                ScheduleTime after = new ScheduleTime(Casa.instance);
                after.dateType = DateType.DateTypeAfter;
                after.offset = value;
                new EndTimeCallback(this).onValueChanged(after);
            });
        } else if (tag instanceof TimeWeekday) {
            // XOR flips only this day's bit: weekdays 0b0101 toggled with a value of 0b0100 gives
            // 0b0001. The end time then copies the start's days so that both match. The boxes are
            // not redrawn, since the clicked box already shows its new state.
            scene.onTime.weekdays ^= ((TimeWeekday) tag).value;
            if (scene.offTime != null) {
                scene.offTime.weekdays = scene.onTime.weekdays;
            }
        } else if ("scenes".equals(tag)) {
            List<Scene2> selected = new ArrayList<>();
            for (ConditionalSceneItem task : scene.getTasks()) {
                selected.add(task.scene);
            }
            // The scenes of the current tasks start out selected, and the final pick goes to
            // setScenes.
            SelectionPage.show(this, R.string.tab_scenes, scene.network.getScenes(), selected, SceneSelectMode.SceneSelectModeMultiple, this::setScenes);
        }
    }

    public void setScenes(List<? extends Describable> picked) {
        List<ConditionalSceneItem> tasks = new ArrayList<>();
        for (Describable item : picked) {
            // Each picked item is cast to Scene2, so any other type in the pick throws
            // ClassCastException.
            tasks.add(new ConditionalSceneItem(Casa.instance, (Scene2) item));
        }
        // The whole task list is replaced, so any scene left unpicked is dropped from the timer.
        scene.setTasks(tasks);
    }
}
