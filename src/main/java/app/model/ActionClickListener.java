/*
 * Dialog button handler that passes its stored callback to the network's performAction. The
 * pressed button is not checked, so any button that reaches this listener runs the action.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;

public final class ActionClickListener implements DialogInterface.OnClickListener {
   public final Network controller;
   public final StateCallback item;

   public ActionClickListener(Network controller, StateCallback item) {
      this.controller = controller;
      this.item = item;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.controller.performAction(this.item);
   }
}
