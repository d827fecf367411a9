package app.ui.handlers;

import app.model.Site;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import veldenia.ambi.ui.Casa;

/**
* A forwarder that passes the result on to the UI thread.
*/
public final class UiThreadEventListener implements ResultCallback {
  public final SiteListPage owner;
  /**
   * Network for callbacks.
   */
  public final Site network;

  @Override
  public final void onResult(final ResultCode rc, final Object data) {
    SiteListPage owner = this.owner;
    Site network = this.network;
    Casa.instance.runOnUiThread(new ResultRunnable(owner, rc, data, network));
  }

  public UiThreadEventListener(final SiteListPage owner, final Site network) {
    this.owner = owner;
    this.network = network;
  }
}
