/*
 * Runnable that shows a dialog tagged "InvalidDeviceForEvo" with the pair-to-select title, the
 * not-fit-for-evolution message and a single OK button that has no listener.
 */
package app.ui.handlers;

import app.util.Utils;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Objects;

public final class ShowInvalidDeviceRunnable
implements Runnable {
    public final PairingPage page;

    public ShowInvalidDeviceRunnable(PairingPage devicePage) {
        this.page = devicePage;
    }

    @Override
    public final void run() {
        PairingPage devicePage = this.page;
        Objects.requireNonNull(devicePage);
        Utils.showDialog(Casa.instance, "InvalidDeviceForEvo", R.string.btn_pairToSelect, R.string.msg_deviceNotFitForEvolution, R.string.btn_ok, null, -1, null);
    }
}
