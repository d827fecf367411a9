package app.ui.handlers;

import android.view.View;

import app.dali.DaliBus;

/**
 * The unit address row: the bus's devices are listed again.
 */
public final class AddressClickListener implements View.OnClickListener {
    public final DaliDevicePage page;
    public final DaliBus bus;

    public AddressClickListener(DaliDevicePage page, DaliBus bus) {
        this.page = page;
        this.bus = bus;
    }

    @Override
    public final void onClick(View view) {
        page.addDaliDevices();
    }
}
