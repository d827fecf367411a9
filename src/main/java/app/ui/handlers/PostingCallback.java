/*
 * Forwards an unpair state result to the UI thread: when a dialog callback is present, an
 * UnpairResultRunnable carrying the callback, the success flag and the device entry is run there.
 * With a null callback the result is dropped.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import app.ble.gateway.core.StateCallback;
import app.util.Utils;

public final class PostingCallback implements StateCallback
{
    public final NetworkNamePage page;
    public final Utils.UnpairDialog callback;
    public final DeviceEntry target;
    
    public PostingCallback(NetworkNamePage page, Utils.UnpairDialog callback, DeviceEntry target)
    {
        this.page = page;
        this.callback = callback;
        this.target = target;
    }
    
    @Override
    public final void onResult(boolean success)
    {
        NetworkNamePage page = this.page;
        Utils.UnpairDialog callback = this.callback;
        DeviceEntry target = this.target;
        
        if (callback != null)
            Casa.instance.runOnUiThread(new UnpairResultRunnable(callback, success, target));
    }
}
