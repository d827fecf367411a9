/*
 * Kinds of schedule time; ordinals are stored in JSON and packed into two bits, so their order
 * matters.
 */
package app.model;

public enum TimeType {
    TimeTypeHourMinute,
    TimeTypeSunrise,
    TimeTypeSunset;
    public static final TimeType[] VALUES = values();
}
