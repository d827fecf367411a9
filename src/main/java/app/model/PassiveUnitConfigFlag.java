/*
 * Bit flags and multi-bit fields for a passive unit's configuration, each constant carrying its
 * raw int value.
 */
package app.model;

public enum PassiveUnitConfigFlag
{
    PassiveUnitConfigFlagExclusiveScenes(0x00000001),
    PassiveUnitConfigFlagDolphin(0x00000002),
    /**
     * Faceplate is a four-bit field under mask 0x3C holding n shifted left by two, e.g. Faceplate3
     * is 3<<2 = 0x0C; Faceplate0 and VerticalUnknown are 0, so they are found by masking and
     * comparing, not by testing a bit.
     */
    PassiveUnitConfigFlagFaceplate0(0x00000000),
    PassiveUnitConfigFlagFaceplate1(0x00000004),
    PassiveUnitConfigFlagFaceplate2(0x00000008),
    PassiveUnitConfigFlagFaceplate3(0x0000000C),
    PassiveUnitConfigFlagFaceplate4(0x00000010),
    PassiveUnitConfigFlagFaceplate5(0x00000014),
    PassiveUnitConfigFlagFaceplateMask(0x0000003C),
    PassiveUnitConfigFlagVerticalUnknown(0x00000000),
    PassiveUnitConfigFlagVerticalNormal(0x00000040),
    PassiveUnitConfigFlagVerticalInverted(0x00000080),
    PassiveUnitConfigFlagVerticalMask(0x000000C0),
    PassiveUnitConfigFlagLongPressAllOff(0x00000100),
    PassiveUnitConfigFlagToggleDisabled(0x00000200),
    PassiveUnitConfigFlagHasPresenceSensor(0x00000400),
    PassiveUnitConfigFlagHasLuxSensor(0x00000800);

    public final int value;

    PassiveUnitConfigFlag(int value)
    {
        this.value = value;
    }
}
