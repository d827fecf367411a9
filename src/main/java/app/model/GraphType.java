/*
 * The two ways graph points are joined, polyline or steps; ALL_TYPES caches values().
 */
package app.model;

public enum GraphType {
    GraphTypePolyline,
    GraphTypeSteps;

    public static final GraphType[] ALL_TYPES = values();
}
