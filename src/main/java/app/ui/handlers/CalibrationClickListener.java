/*
 * Handles the buttons of a calibration dialog: the neutral button clears the stored offset, and
 * the positive button derives a new offset from the typed target reading. Both buttons then hand
 * the unit back to the page to apply, and do nothing when the page has no unit.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

public final class CalibrationClickListener implements DialogInterface.OnClickListener {
    public final CalibrationPage owner;
    public final EditText input;

    public CalibrationClickListener(CalibrationPage owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CasaLog.info("enterCalibrationValue: " + which);
        String value = input.getText().toString();
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // reset the calibration offset
            Unit unit = owner.unit;
            if (unit != null) {
                owner.calibration.offset = 0;
                owner.applyCalibration(unit);
            }
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // Negative entries are made positive and capped at 4000, so -5000 becomes 4000.
            int target = Math.min(Math.abs(Utils.parseInt(value, 10)), 4000);
            Unit unit = owner.unit;
            if (unit != null) {
                // Removing the offset already applied gives the raw reading, e.g. reading 520 with
                // applied offset 20 is raw 500, so a target of 600 stores offset 100.
                int current = unit.getReading() - owner.appliedOffset;
                owner.calibration.offset = target - current;
                owner.applyCalibration(owner.unit);
            }
        }
    }

}
