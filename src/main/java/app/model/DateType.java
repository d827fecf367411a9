/*
 * Three kinds of date rule. all keeps one shared values() array.
 */
package app.model;

public enum DateType {
    DateTypeWeekdays,
    DateTypeDate,
    DateTypeAfter;
    
    public static final DateType[] all = values();

    DateType() {
    }
}
