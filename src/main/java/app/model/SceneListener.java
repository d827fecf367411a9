/*
 * Result callback that marks the network as no longer pending, then passes the result code to its
 * handleResult; the result object is not used.
 */
package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

public final class SceneListener implements ResultCallback {
   public final Network controller;

   public SceneListener(Network controller) {
      this.controller = controller;
   }

   @Override
   public final void onResult(ResultCode code, Object result) {
      Network network = this.controller;
      // Cleared first, so pending is already false while handleResult runs.
      network.pending = false;
      network.handleResult(code);
   }
}
