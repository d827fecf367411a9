package app.model;

/**
 * Ordinals 0 to 3 follow the network type list the settings page shows (private, closed,
 * protected, open); the cloud stores the same numbers.
 */
public enum NetworkType {
    NetworkTypePrivate,
    NetworkTypeClosed,
    NetworkTypeProtected,
    NetworkTypeOpen,
    NetworkTypeDemo,
    NetworkTypeUnknown;

    public static final NetworkType[] VALUES = values();

    /**
     * Out-of-range values give NetworkTypeUnknown.
     */
    public static NetworkType fromValue(int value) {
        return value >= 0 && value < VALUES.length ? VALUES[value] : NetworkTypeUnknown;
    }

    public static NetworkType fromIndex(int index) {
        return fromValue(index);
    }
}
