/*
 * Passes a cloud result to the history page on the UI thread as a PreviewRunnable; the result is
 * cast to Network whatever the result code, so it must be a Network or null.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.Network;

public final class UnitSelectCallback implements ResultCallback
{
    public final NetworkHistoryPage page;
    
    public UnitSelectCallback(NetworkHistoryPage page)
    {
        this.page = page;
    }
    
    @Override
    public final void onResult(ResultCode success, Object result)
    {
        NetworkHistoryPage page = this.page;
        Network prev = (Network)result;
        
        Casa.instance.runOnUiThread(new PreviewRunnable(page, prev));
    }
}
