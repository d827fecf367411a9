/*
 * On confirm, replaces the page's scanner with a fresh read of the device's bus and starts it,
 * reporting to the page. Without a device or a bus nothing happens.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.dali.DaliBus;
import app.dali.DaliReadOperation;

/**
 * The full scan was confirmed: the bus is read again at every address.
 */
public final class ScanConfirmListener implements DialogInterface.OnClickListener {
    public final DaliDevicePage page;

    public ScanConfirmListener(DaliDevicePage page) {
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DaliBus bus = page.device != null ? page.device.getBus() : null;
        if (bus != null) {
            // The old read is aborted so it does not keep going beside the new one.
            page.scanner.abort();
            page.scanner = new DaliReadOperation(bus);
            page.scanner.listener = page;
            // These flags are set before start, so the page already counts as busy and scanning
            // when the read begins.
            page.scanner.running = true;
            page.scanner.busy = true;
            page.setBusy(true);
            page.scanning = true;
            page.scanner.start(bus);
        }
    }
}
