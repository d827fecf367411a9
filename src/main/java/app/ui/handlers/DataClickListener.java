package app.ui.handlers;

import android.view.View;

import app.dali.DaliDevice;

/**
 * A device status row of the DALI list: its details open.
 */
public final class DataClickListener implements View.OnClickListener {
    public final DaliDevicePage page;
    public final DaliDevice device;

    public DataClickListener(DaliDevicePage page, DaliDevice device) {
        this.page = page;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        new OpenDaliDeviceCallback(page, device).onResult(true);
    }
}
