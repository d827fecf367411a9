/*
 * Firmware grades, with label resource ids for the first two grades and an index lookup.
 */
package app.model;

import veldenia.tridonic.R;

public enum FirmwareGrade {
    FirmwareGradeRegular,
    FirmwareGradeExtended,
    FirmwareGradeExtendedUpgrade;

    public static final    int[]           labelResIds;
    public static final    FirmwareGrade[] all;

    static {
        labelResIds = new int[]{R.string.devices_firmwareRegular, R.string.devices_firmwareExtended};
        all = values();
    }

    public static FirmwareGrade fromIndex(int index) {
        // Out-of-range indexes fall back to regular: fromIndex(2) gives
        // FirmwareGradeExtendedUpgrade, fromIndex(3) or -1 gives FirmwareGradeRegular.
        return index >= 0 && index < all.length ? all[index] : FirmwareGradeRegular;
    }
}
