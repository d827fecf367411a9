/*
 * Lists the command kinds. The number in each trailing comment equals the constant's ordinal.
 * ALL_TYPES holds the constants in declaration order, so a constant's index there is its ordinal.
 * Inserting, removing or reordering a constant shifts the ordinal of every constant after it. The
 * two shorter arrays collect the numbered Dimmer and Attribute variants so code can select one by
 * a 0 to 3 position instead of by ordinal.
 */
package app.network.command;

public enum CommandType {
    /**
     * Takes ordinal 0, so CommandTypeSceneLevel sits at 1 and every constant after it keeps the
     * number given in its comment.
     */
    __zeroPlaceHolder,                      //  0  0x00

    CommandTypeSceneLevel,                  //  1  0x01
    CommandTypeSceneTemperature,            //  2  0x02
    CommandTypeSceneColor,                  //  3  0x03
    CommandTypeAllUnitsLevel,               //  4  0x04
    CommandTypeAllUnitsTemperature,         //  5  0x05
    CommandTypeAllUnitsColor,               //  6  0x06
    CommandTypeUnitLevel,                   //  7  0x07
    CommandTypeUnitTemperature,             //  8  0x08
    CommandTypeUnitColor,                   //  9  0x09
    CommandTypeDeleteNode,                  // 10  0x0A
    CommandTypeSetFirmwareVersion,          // 11  0x0B
    CommandTypeSetRadioMode,                // 12  0x0C
    /**
     * These two constants keep ordinals 13 and 14 occupied, so CommandTypeActivateTimers stays at
     * 15.
     */
    CommandType_13_unused,                  // 13  0x0D
    CommandType_14_unused,                  // 14  0x0E
    CommandTypeActivateTimers,              // 15  0x0F
    CommandTypeExecuteExtendedUpgrade,      // 16  0x10
    /**
     * The dimmer variants are not adjacent: they sit at 17, 18, 39 and 61, so DIMMER_TYPES is the
     * way to reach them by position.
     */
    CommandTypeDimmer0,                     // 17  0x11
    CommandTypeDimmer1,                     // 18  0x12
    CommandTypeAckOverheat,                 // 19  0x13
    CommandTypeSceneSwitch,                 // 20  0x14
    CommandTypeTestUnpair,                  // 21  0x15
    CommandTypeAllUnitsVertical,            // 22  0x16
    CommandTypeAllUnitsWhite,               // 23  0x17
    CommandTypeUnitVertical,                // 24  0x18
    CommandTypeUnitWhite,                   // 25  0x19
    CommandTypeGroupLevel,                  // 26  0x1A
    CommandTypeGroupTemperature,            // 27  0x1B
    CommandTypeGroupColor,                  // 28  0x1C
    CommandTypeGroupVertical,               // 29  0x1D
    CommandTypeGroupWhite,                  // 30  0x1E
    CommandTypeSetParameter,                // 31  0x1F
    CommandTypeIdentifyInput,               // 32  0x20
    CommandTypeVendorMessage0,              // 33  0x21
    CommandTypeVendorMessage1,              // 34  0x22
    CommandTypeVendorGroupMessage0,         // 35  0x23
    CommandTypeVendorGroupMessage1,         // 36  0x24
    CommandTypeSetPhysicalLevel,            // 37  0x25
    CommandTypeExtPacket,                   // 38  0x26
    CommandTypeDimmer2,                     // 39  0x27
    CommandTypeGetParameter,                // 40  0x28
    CommandTypeGetSensor,                   // 41  0x29
    CommandTypeStartCalibration,            // 42  0x2A
    CommandTypeButtonEvent0,                // 43  0x2B
    CommandTypeButtonEvent1,                // 44  0x2C
    CommandTypeButtonEvent2,                // 45  0x2D
    CommandTypeButtonEvent3,                // 46  0x2E
    CommandTypeButtonEvent4,                // 47  0x2F
    CommandTypeButtonEvent5,                // 48  0x30
    CommandTypeButtonEvent6,                // 49  0x31
    CommandTypeButtonEvent7,                // 50  0x32
    CommandTypePresence,                    // 51  0x33
    CommandTypeAbsence,                     // 52  0x34
    CommandTypeReset,                       // 53  0x35
    CommandTypeResumeAutomation,            // 54  0x36
    CommandTypeAttribute0,                  // 55  0x37
    CommandTypeAttribute1,                  // 56  0x38
    CommandTypeAttribute2,                  // 57  0x39
    CommandTypeAttribute3,                  // 58  0x3A
    CommandTypeWhiteColorBalance,           // 59  0x3B
    CommandTypePresence2,                   // 60  0x3C
    CommandTypeDimmer3,                     // 61  0x3D
    ;
    /**
     * Position maps to variant, not to ordinal. For example, DIMMER_TYPES[2] is CommandTypeDimmer2
     * at ordinal 39, and DIMMER_TYPES[3] is CommandTypeDimmer3 at ordinal 61.
     */
    public static final CommandType[] DIMMER_TYPES = new CommandType[] {
            CommandType.CommandTypeDimmer0,
            CommandType.CommandTypeDimmer1,
            CommandType.CommandTypeDimmer2,
            CommandType.CommandTypeDimmer3,
    };
    /**
     * These four sit together at ordinals 55 to 58, so ATTRIBUTE_TYPES[i] has ordinal 55 + i.
     */
    public static final CommandType[] ATTRIBUTE_TYPES = new CommandType[] {
            CommandType.CommandTypeAttribute0,
            CommandType.CommandTypeAttribute1,
            CommandType.CommandTypeAttribute2,
            CommandType.CommandTypeAttribute3,
    };
    /**
     * Built once when the enum loads, so a lookup by ordinal reads this array instead of cloning a
     * new one from values() each time.
     */
    public static final CommandType[] ALL_TYPES = CommandType.values();
}
