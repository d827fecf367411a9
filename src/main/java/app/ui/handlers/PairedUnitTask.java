/*
 * Runs after a pairing attempt to update a PairingPage. It stops the row's progress spinner and
 * logs the outcome; on success it drops the unit from the found list and its row from the layout.
 * Every path ends with refreshList.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;

import app.core.Device;
import app.util.CasaLog;

import veldenia.tridonic.R;

import java.util.Objects;

public final class PairedUnitTask implements Runnable {
    public final PairingPage page;
    public final FoundDeviceView unitView;
    public final boolean paired;
    public final Device unit;
    
    public PairedUnitTask(PairingPage page, FoundDeviceView unitView, boolean paired, Device unit) {
        this.page = page;
        this.unitView = unitView;
        this.paired = paired;
        this.unit = unit;
    }

    @Override
    public final void run() {
        PairingPage page = this.page;
        FoundDeviceView unitView = this.unitView;
        boolean paired = this.paired;
        Device unit = this.unit;
        Objects.requireNonNull(page);
        // A null view is allowed; only the spinner stop is skipped.
        if (unitView != null) {
            unitView.stopProgress();
        }
        StringBuilder builder = new StringBuilder();
        if (paired) {
            CasaLog.info(builder.append("paired unit ").append(unit).toString());

            View view = page.getView();
            // Row removal happens only when the unit was listed and the page still has a view.
            if (page.foundDevices.contains(unit) && view != null) {
                page.foundDevices.remove(unit);
                ViewGroup group = (ViewGroup) view.findViewById(R.id.found_devices);
                int childCount = group.getChildCount();

                // Remove the row that shows the newly paired unit
                int i = 0;
                View childAt;
                FoundDeviceView childUnit;
                // Scans rows in order, passing over a row with no FoundDeviceView or with another
                // device. If none matches, the list is refreshed and the method returns early;
                // otherwise only the first match is removed.
                do {
                    if (i >= childCount) {
                        page.refreshList();
                        return;
                    }
                    childAt = group.getChildAt(i);
                    i++;
                    childUnit = FoundDeviceView.fromView(childAt);
                } while (childUnit == null || !childUnit.device.equals(unit));
                group.removeView(childAt);
            }
        } else {
            CasaLog.info(builder.append("failed to pair ").append(unit).toString());
        }
        page.refreshList();
    }
}
