/*
 * One weekday's schedule of day start and end plus day and night timeouts, with defaults chosen
 * per weekday, JSON export and field-by-field equality.
 */
package app.model;

import app.util.CasaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DaySchedule
{
    public TimeWeekday weekday;
    public int nightTimeout;
    public int dayStart;
    public int dayTimeout;
    public int dayEnd;

    /**
     * Saturday and Sunday get dayStart 9 and dayEnd 16, every other day 7 and 18; the timeouts
     * default to 120 and 30 on all days.
     */
    public DaySchedule(TimeWeekday day)
    {
        this.weekday = day;

        if (day == TimeWeekday.TimeWeekdaySat || day == TimeWeekday.TimeWeekdaySun)
        {
            this.dayStart = 9;
            this.dayEnd = 16;
        }
        else
        {
            this.dayStart = 7;
            this.dayEnd = 18;
        }

        this.dayTimeout = 120;
        this.nightTimeout = 30;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            // The weekday is written as its value field, not its ordinal or name.
            json.put("weekday", this.weekday.value);
            json.put("dayStart", this.dayStart);
            json.put("dayEnd", this.dayEnd);
            json.put("dayTimeout", this.dayTimeout);
            json.put("nightTimeout", this.nightTimeout);
        }
        catch (JSONException e)
        {
            CasaLog.error(this + " export: " + e, e);
        }

        return json;
    }

    /**
     * Equal when all five fields match; any other object falls back to identity, so it is never
     * equal.
     */
    public boolean equals(Object object)
    {
        if (object instanceof DaySchedule)
        {
            return this.weekday == ((DaySchedule) object).weekday &&
                    this.dayStart == ((DaySchedule)object).dayStart &&
                    this.dayEnd == ((DaySchedule)object).dayEnd &&
                    this.dayTimeout == ((DaySchedule)object).dayTimeout &&
                    this.nightTimeout == ((DaySchedule)object).nightTimeout;
        }

        return super.equals(object);
    }
}
