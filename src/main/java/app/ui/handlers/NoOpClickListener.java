/*
 * A dialog button listener that does nothing, shared through a single instance.
 */
package app.ui.handlers;

import android.content.DialogInterface;

/**
* Noop click listener.
*/
public final class NoOpClickListener implements DialogInterface.OnClickListener {
  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
