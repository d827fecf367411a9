/*
 * Dialog button handler that clears the global dialog-showing flag and then applies the named
 * scene on the stored network, passing the stored callback.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;
import app.util.Utils;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
   public final Network controller;
   public final String sceneName;
   public final StateCallback settings;

   public ConfirmClickListener2(Network controller, String sceneName, StateCallback settings) {
      this.controller = controller;
      this.sceneName = sceneName;
      this.settings = settings;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The flag is cleared before applyScene runs, so anything that call starts sees no dialog as
      // showing.
      Utils.dialogShowing = false;
      this.controller.applyScene(this.sceneName, this.settings);
   }
}
