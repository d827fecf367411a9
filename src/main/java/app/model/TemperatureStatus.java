package app.model;

public enum TemperatureStatus
{
    TemperatureStatusNormal,
    TemperatureStatusWasOverheated,
    TemperatureStatusIsOverheated;

    /**
     * Cached because values() returns a fresh array on every call.
     */
    public static final TemperatureStatus[] VALUES = values();
}
