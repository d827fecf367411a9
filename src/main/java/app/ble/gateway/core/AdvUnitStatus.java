/*
 * Names the bit fields of a unit status byte: the top two bits (mask 0xC0) select a mode, 0x10 and
 * 0x20 are info flags, and the low nibble (mask 0xF) holds a state code.
 */
package app.ble.gateway.core;

public enum AdvUnitStatus {
    ADV_MODE_ID_MASK(0xC0),
    ADV_MODE_ID_UNIT_CONDITION(0x80),
    ADV_MODE_ID_UNIT_TEST(0xC0),
    ADV_MODE_ID_RFU(0x40),
    ADV_UNIT_INFO_BIT_1(0x10),
    ADV_UNIT_INFO_BIT_2(0x20),
    ADV_UNIT_STATE_MASK(0xF),
    /**
     * Mode and state masks together give 0xC0 | 0xF = 0xCF, which leaves out the two info bits.
     */
    ADV_UNIT_ALL_DATA_MASK(ADV_MODE_ID_MASK.value | ADV_UNIT_STATE_MASK.value),
    ADV_UNIT_NOT_READY_BIT(0x4),
    ADV_UNIT_OK_STATUS(0),
    ADV_UNIT_OVERHEATED(1),
    ADV_UNIT_BALLAST_FAILURE(2),
    ADV_UNIT_DRIVER_FAILURE(3),
    ADV_UNIT_CURRENT_LIMIT(9),
    ADV_UNIT_SHORT_CIRCUIT(0xA),
    ADV_UNIT_OPEN_CIRCUIT(0xB),
    /**
     * Not-ready codes set 0x4 inside the state nibble, so for example 0x4 | 3 = 0x7.
     */
    ADV_UNIT_CONTROL_IO_FAILURE(ADV_UNIT_NOT_READY_BIT.value),
    ADV_UNIT_INCOMPATIBLE_HW(ADV_UNIT_NOT_READY_BIT.value | 1),
    ADV_UNIT_MISSING_DRIVER(ADV_UNIT_NOT_READY_BIT.value | 2),
    ADV_UNIT_STARTUP_STATE(ADV_UNIT_NOT_READY_BIT.value | 3),
    ADV_UNIT_UNDEFINED(0x100);

    public final int value;

    AdvUnitStatus(int value) {
        this.value = value;
    }
}
