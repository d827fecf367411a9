/*
 * Takes a boolean state result and, without acting on it, passes it with the refresh page into a
 * RefreshResultRunnable handed to Casa.T's runOnUiThread.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class UiThreadCallback2 implements StateCallback {
    public final RefreshPage page;

    @Override
    public final void onResult(boolean success){
        RefreshPage refreshPage = this.page;
        Objects.requireNonNull(refreshPage);
        Casa.T.runOnUiThread(new RefreshResultRunnable(refreshPage, success));
    }

    public UiThreadCallback2(RefreshPage page){ this.page = page; }
}
