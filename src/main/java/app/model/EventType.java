/*
 * Single event kind; VALUES caches values() to avoid copying an array on each call.
 */
package app.model;

public enum EventType {
    EventTypeControl;

    public static final EventType[] VALUES = values();
}
