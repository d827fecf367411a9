package app.model;

/**
 * Stored in JSON by ordinal: the all-units cell is type 3.
 */
public enum CellType {
    CellTypeRoot,
    CellTypeUnit,
    CellTypeGroup,
    CellTypeAllUnits;

    public static final CellType[] VALUES = values();
}
