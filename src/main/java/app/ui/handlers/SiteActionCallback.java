/*
 * Moves the result of a site action onto the UI thread, where a SiteDeleteRunnable handles the
 * result code for the site page; the returned object is ignored.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import veldenia.ambi.ui.Casa;

public final class SiteActionCallback implements ResultCallback
{
    public final SitePage page;

    @Override
    public final void onResult(ResultCode code, Object item)
    {
    	SitePage host = page;
    	
        Casa.instance.runOnUiThread(new SiteDeleteRunnable(host, code));
    }

	public SiteActionCallback(SitePage pageRef)
	{
		page = pageRef;
	}

}
