/*
 * Holds a schedule moment as a date part, either a weekday mask or a fixed date, and a time part,
 * either a clock time or a sunrise or sunset offset. fromJson and toJson read and write only the
 * fields that belong to the chosen types. encode packs those fields into one int. getDayLabel and
 * getTimeLabel format the value with the default locale.
 */
package app.model;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTime {
    /**
     * Seven low bits set, one per weekday.
     */
    public static final int ALL_DAYS_MASK = 127;
    public final Casa casa;
    public DateType dateType = DateType.DateTypeWeekdays;
    public int weekdays;
    public int year;
    public int month;
    public int day;
    public TimeType timeType = TimeType.TimeTypeHourMinute;
    public int hour;
    public int minute;
    public int offset;

    public static ScheduleTime fromJson(Casa casa, JSONObject json) {
        // Null or empty JSON yields null, so callers can keep their own default.
        if (json != null && json.length() != 0) {
            ScheduleTime time = new ScheduleTime(casa);
            DateType dateType = null;
            int type = json.optInt("dateType", -1);
            // A missing or out-of-range dateType keeps the default DateTypeWeekdays.
            if (type >= 0 && type < DateType.all.length) {
                dateType = DateType.all[type];
            }
            if (dateType != null) {
                time.dateType = dateType;
            }
            // Only the fields of the selected date type are read; the others stay 0.
            switch (time.dateType) {
                case DateTypeDate:
                    time.year = json.optInt("year");
                    time.month = json.optInt("month");
                    time.day = json.optInt("day");
                    break;
                case DateTypeWeekdays:
                    time.weekdays = json.optInt("weekdays");
                    break;
            }
            type = json.optInt("timeType", -1);
            TimeType timeType = null;
            // The same check applies to timeType, which defaults to TimeTypeHourMinute.
            if (type >= 0 && type < TimeType.VALUES.length) {
                timeType = TimeType.VALUES[type];
            }
            if (timeType != null) {
                time.timeType = timeType;
            }
            switch (time.timeType) {
                case TimeTypeHourMinute:
                    time.hour = json.optInt("hour");
                    time.minute = json.optInt("minute");
                    break;
                case TimeTypeSunset:
                case TimeTypeSunrise:
                    time.offset = json.optInt("offset");
                    break;
            }
            return time;
        }
        return null;
    }

    // Appends value (clamped to sizeInBits) at bit position vars[1] of vars[0].
    public static void packBits(int[] vars, int value, int sizeInBits) {
        // For example, sizeInBits 5 gives mask 31, so 40 is clamped to 31; a negative value is
        // only masked.
        int mask = (1 << sizeInBits) - 1;
        if (value > mask)
            value = mask;
        vars[0] |= (value & mask) << vars[1];
        vars[1] += sizeInBits;
    }

    public String getDayLabel() {
        switch (this.dateType) {
            case DateTypeWeekdays:
                int weekdays = this.weekdays;
                // The exact masks 0, 127, 62 and 65 get fixed labels (no day, all days, work days,
                // weekend). Any other mask lists its set days.
                if (weekdays == 0)
                    return Utils.getString(this.casa, R.string.time_onNoDay);
                if (weekdays == ALL_DAYS_MASK)
                    return Utils.getString(this.casa, R.string.time_onAllDays);
                if (weekdays == 62)
                    return Utils.getString(this.casa, R.string.time_onWorkDays);
                if (weekdays == 65)
                    return Utils.getString(this.casa, R.string.time_onWeekend);
                // Calendar.MONDAY is 2. When the locale starts the week on Monday, the scan begins
                // at index 1 instead of 0.
                boolean monday = (Calendar.getInstance().getFirstDayOfWeek() == 2);
                StringBuilder dayLabel = new StringBuilder();
                TimeWeekday[] days = TimeWeekday.values();
                for (int i = 0; i < 7; i++) {
                    int index = (monday ? 1 : 0) + i;
                    // An index past the array end wraps to days[0], so with seven entries a
                    // Monday-first scan ends on the first entry.
                    TimeWeekday day = index < days.length ? days[index] : days[0];
                    if (((day.value & this.weekdays) != 0)) {
                        if (dayLabel.length() > 0)
                            dayLabel.append(", ");
                        dayLabel.append(getShortDayName(day));
                    }
                }
                return dayLabel.toString();
            case DateTypeDate:
                Calendar cal = Calendar.getInstance();
                // Year 0 is a date without a year. Calendar.MONTH is 0-based, hence month - 1.
                if (this.year == 0) {
                    // Any leap year works here, since the year is not shown, and it keeps February 29.
                    cal.set(Calendar.YEAR, 2000);
                    cal.set(Calendar.MONTH, this.month - 1);
                    cal.set(Calendar.DAY_OF_MONTH, this.day);
                    SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
                    CasaLog.info(LogMessages.newBuilder("date format: ").append(dateFormat.toLocalizedPattern()).toString());
                    String timePattern = dateFormat.toLocalizedPattern();
                    // Year letters become literal dashes. For example, pattern M/d/yy becomes
                    // M/d/-- and prints 2/29/--.
                    timePattern = timePattern.replace("y", "-");
                    dateFormat.applyPattern(timePattern);
                    return dateFormat.format(cal.getTime());
                }
                cal.set(this.year, this.month - 1, this.day);
                return DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime());
        }
        // Any other date type has no label.
        return "";
    }

    public ScheduleTime(Casa casa) {
        this.casa = casa;
    }

    public static String pickDayName(String[] dayNames, TimeWeekday day) {
        // DateFormatSymbols short weekday arrays are indexed by Calendar day constants starting at
        // 1 for Sunday, so ordinal n maps to entry n + 1. Other ordinals give "??".
        switch (day.ordinal()) {
            case 0:
                return dayNames[1];
            case 1:
                return dayNames[2];
            case 2:
                return dayNames[3];
            case 3:
                return dayNames[4];
            case 4:
                return dayNames[5];
            case 5:
                return dayNames[6];
            case 6:
                return dayNames[7];
        }
        return "??";
    }

    public static String getShortDayName(TimeWeekday day) {
        String dayName = pickDayName(DateFormatSymbols.getInstance().getShortWeekdays(), day);
        // Trims to two characters, so for example "Mon" becomes "Mo".
        if (dayName.length() > 2)
            dayName = dayName.substring(0, 2);
        return dayName;
    }

    public ScheduleTime copy() {
        // Copies every field and keeps the same casa reference.
        ScheduleTime copy = new ScheduleTime(this.casa);
        copy.dateType = this.dateType;
        copy.weekdays = this.weekdays;
        copy.year = this.year;
        copy.month = this.month;
        copy.day = this.day;
        copy.timeType = this.timeType;
        copy.hour = this.hour;
        copy.minute = this.minute;
        copy.offset = this.offset;
        return copy;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("dateType", this.dateType.ordinal());
            json.put("timeType", this.timeType.ordinal());
            // Writes only the fields fromJson reads back for these types; for example, weekdays is
            // dropped for a fixed date.
            switch (this.dateType) {
                case DateTypeWeekdays:
                    json.put("weekdays", this.weekdays);
                    break;
                case DateTypeDate:
                    json.put("year", this.year);
                    json.put("month", this.month);
                    json.put("day", this.day);
                    break;
            }
            switch (this.timeType) {
                case TimeTypeHourMinute:
                    json.put("hour", this.hour);
                    json.put("minute", this.minute);
                    break;
                case TimeTypeSunset:
                case TimeTypeSunrise:
                    json.put("offset", this.offset);
                    break;
            }
        } catch (JSONException e) {
            CasaLog.error(toString() + " export " + e, e);
        }
        return json;
    }

    public int encode() {
        // bits[0] collects the value, and bits[1] is the next free bit position.
        int[] bits = {0, 0};
        packBits(bits, this.dateType.ordinal(), 2);
        // The date part takes 19 bits either way. It is 2 type bits, then either year offset (8),
        // month (4) and day (5), or a 17-bit weekday mask.
        if (this.dateType == DateType.DateTypeDate) {
            if (this.year == 0) {
                packBits(bits, 0, 8);
            } else {
                // The year is stored as year - 2000 and clamped to 255, so for example 2031 stores
                // 31.
                packBits(bits, this.year - 2000, 8);
            }
            packBits(bits, this.month, 4);
            packBits(bits, this.day, 5);
        } else {
            packBits(bits, this.weekdays, 17);
        }
        // The time part fills bits 19 to 31: 2 type bits, then either hour (5) and minute (6), or
        // a sign bit and a 10-bit offset. All 32 bits are used, so the result can be negative.
        packBits(bits, this.timeType.ordinal(), 2);
        // For example, 07:30 puts 7 at bits 21 to 25 and 30 at bits 26 to 31. An offset of -90
        // sets bit 21 and puts 90 at bits 22 to 31.
        if (this.timeType == TimeType.TimeTypeHourMinute) {
            packBits(bits, this.hour, 5);
            packBits(bits, this.minute, 6);
        } else if (this.offset < 0) {
            // sign bit followed by the absolute offset
            packBits(bits, 1, 1);
            packBits(bits, -this.offset, 10);
        } else {
            packBits(bits, 0, 1);
            packBits(bits, this.offset, 10);
        }
        return bits[0];
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScheduleTime) {
            ScheduleTime other = (ScheduleTime)obj;
            // Compares every field, including ones the current types ignore, so two times that
            // serialize the same can still be unequal.
            return (this.dateType == other.dateType && this.timeType == other.timeType && this.year == other.year &&
                    this.month == other.month && this.day == other.day && this.weekdays == other.weekdays &&
                    this.hour == other.hour && this.minute == other.minute && this.offset == other.offset);
        }
        return false;
    }

    public String getTimeLabel() {
        switch (this.timeType) {
            case TimeTypeHourMinute:
                Calendar cal = Calendar.getInstance();
                cal.set(this.year, this.month - 1, this.day, this.hour, this.minute);
                // 3 is DateFormat.SHORT. The date fields only give the Calendar a day; the short
                // time format shows just the time.
                return DateFormat.getTimeInstance(3).format(cal.getTime());
            case TimeTypeSunrise:
                // The absolute offset is split into offset/60 and offset%60. For example, 90 gives
                // ↑+1:30 and -45 gives ↑-0:45; sunset uses ↓ the same way.
                return String.format(Locale.US, "↑%s%d:%02d", new Object[] { (this.offset >= 0) ? "+" : "-", Integer.valueOf(Math.abs(this.offset) / 60), Integer.valueOf(Math.abs(this.offset) % 60) });
            case TimeTypeSunset:
                return String.format(Locale.US, "↓%s%d:%02d", new Object[] { (this.offset >= 0) ? "+" : "-", Integer.valueOf(Math.abs(this.offset) / 60), Integer.valueOf(Math.abs(this.offset) % 60) });
        }
        return "";
    }

    @Override
    public String toString() {
        // Prints enum ordinals rather than names.
        return String.format(Locale.US, "Time(dt=%d, tt=%d, y=%d, m=%d, d=%d, wd=%d, h=%d, m=%d, o=%d)", new Object[] { Integer.valueOf(this.dateType.ordinal()), Integer.valueOf(this.timeType.ordinal()), Integer.valueOf(this.year), Integer.valueOf(this.month), Integer.valueOf(this.day), Integer.valueOf(this.weekdays), Integer.valueOf(this.hour), Integer.valueOf(this.minute), Integer.valueOf(this.offset) });
    }
}
