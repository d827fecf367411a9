package app.ui.handlers;

/**
 * How a unit grid reacts to touches.
 */
public enum UnitViewMode {
    UnitViewModeNormal,
    UnitViewModeSelectSingle,
    UnitViewModeEdit
}
