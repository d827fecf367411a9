/*
 * Days of the week as single bits, Sunday 1 up to Saturday 64, so several days can be OR-ed into
 * one int mask.
 */
package app.model;

public enum TimeWeekday {
    TimeWeekdaySun(1),
    TimeWeekdayMon(2),
    TimeWeekdayTue(4),
    TimeWeekdayWed(8),
    TimeWeekdayThu(16),
    TimeWeekdayFri(32),
    TimeWeekdaySat(64);

    public final int value;

    TimeWeekday(int value) {
        this.value = value;
    }
}
