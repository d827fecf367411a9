/*
 * Holds the network's presence-control settings and converts them to and from JSON. The
 * constructor fills one DaySchedule per TimeWeekday. toJson writes the mode as its ordinal, then
 * the flags, the timeouts and each day's JSON. fromJson starts from a default instance and
 * overwrites only what the JSON holds, reading the mode back by index into ControlMode.VALUES.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CasaLog;

/**
 * The network's general presence control: mode, four timeouts and a day schedule per weekday.
 */
public class ControlSettings {
    public ControlMode controlMode = ControlMode.ControlModeNone;
    public boolean primaryEnabled;
    public boolean secondaryEnabled;
    public boolean extendedEnabled;
    public int primaryTimeout;
    public int secondaryTimeout;
    public int tertiaryTimeout;
    public int quaternaryTimeout;
    public final List<DaySchedule> daySchedules = new ArrayList<>();

    /**
     * Starts with the default schedule for each weekday.
     */
    public ControlSettings() {
        for (TimeWeekday day : TimeWeekday.values()) {
            daySchedules.add(new DaySchedule(day));
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (controlMode != null) {
                // A null mode leaves the key out, so fromJson reads -1 and falls back to
                // ControlModeNone.
                json.put("mode", controlMode.ordinal());
            }
            json.put("primaryEnabled", primaryEnabled);
            json.put("secondaryEnabled", secondaryEnabled);
            json.put("extendedEnabled", extendedEnabled);
            json.put("primaryTimeout", primaryTimeout);
            json.put("secondaryTimeout", secondaryTimeout);
            json.put("tertiaryTimeout", tertiaryTimeout);
            json.put("quaternaryTimeout", quaternaryTimeout);
            JSONArray days = new JSONArray();
            for (DaySchedule day : daySchedules) {
                days.put(day.toJson());
            }
            json.put("days", days);
        } catch (JSONException e) {
            // The partly filled object is still returned after a failure.
            CasaLog.error(this + " export: " + e, e);
        }
        return json;
    }

    /**
     * Days are matched by their weekday value; a day missing from the JSON keeps its schedule.
     */
    public static ControlSettings fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ControlSettings settings = new ControlSettings();
        int mode = json.optInt("mode", -1);
        // An ordinal outside the enum, e.g. 5 or a missing key read as -1, gives ControlModeNone
        // instead of an out-of-bounds exception.
        settings.controlMode = mode >= 0 && mode < ControlMode.VALUES.length ? ControlMode.VALUES[mode] : ControlMode.ControlModeNone;
        // Missing flags read as false and missing timeouts below read as 0, not as the
        // constructor's values.
        settings.primaryEnabled = json.optBoolean("primaryEnabled");
        settings.secondaryEnabled = json.optBoolean("secondaryEnabled");
        settings.extendedEnabled = json.optBoolean("extendedEnabled");
        settings.primaryTimeout = json.optInt("primaryTimeout");
        settings.secondaryTimeout = json.optInt("secondaryTimeout");
        settings.tertiaryTimeout = json.optInt("tertiaryTimeout");
        settings.quaternaryTimeout = json.optInt("quaternaryTimeout");
        JSONArray days = json.optJSONArray("days");
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject d = days.optJSONObject(i);
            if (d == null) {
                continue;
            }
            for (DaySchedule day : settings.daySchedules) {
                // An entry without "weekday" is compared as 0. Entries are applied in order, so a
                // later duplicate for the same weekday overrides an earlier one.
                if (day.weekday.value == d.optInt("weekday")) {
                    // The current value is the fallback, so a key missing from the entry keeps the
                    // default schedule's value.
                    day.dayStart = d.optInt("dayStart", day.dayStart);
                    day.dayEnd = d.optInt("dayEnd", day.dayEnd);
                    day.dayTimeout = d.optInt("dayTimeout", day.dayTimeout);
                    day.nightTimeout = d.optInt("nightTimeout", day.nightTimeout);
                }
            }
        }
        return settings;
    }
}
