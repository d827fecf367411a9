/*
 * Radio network modes whose value defaults to the ordinal unless a positive value is assigned.
 */
package app.model;

public enum NetworkMode {
    NetworkMode2M,
    NetworkMode1M,
    NetworkMode250K,
    NetworkModeUnused,
    NetworkModeLR125K,
    NetworkModeLR500K;
    public static final NetworkMode[] VALUES = values();
    public int value;

    public int getValue() {
        // For example, NetworkModeLR125K with value 0 gives 4.
        return (this.value > 0) ? this.value : ordinal();
    }
}
