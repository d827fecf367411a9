package app.model;

/**
 * How a unit or network reacts to its sensors. Stored by ordinal in three bits.
 */
public enum ControlMode {
    ControlModeNone,
    ControlModePresence,
    ControlModeAbsence;

    public static final ControlMode[] VALUES = values();
}
