/*
 * Keeps three check buttons in step with three gateway flags: buttonIds[0], [1] and [2] map to
 * flagThree, flagFour and flagSix. When the new checked state differs from the mapped flag, the
 * owner's onClick runs with the button's parent view. Buttons not in the array are ignored.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CompoundButton;

import app.dali.DaliGateway;

/**
* Clicks the button's parent view when the checked state differs from the stored flag.
*/
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  public final UnitPage owner;
  public final int[] buttonIds;
  public final DaliGateway flags;

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    UnitPage owner = this.owner;
    int[] buttonIds = this.buttonIds;
    int id = button.getId();
    boolean needsToggle = false;
    if (id == buttonIds[0]) {
      // A null gateway counts as every flag being false, so checking a button triggers the click
      // and unchecking it does not.
      if ((flags == null) ? false : flags.flagThree) {
        needsToggle = true;
      }
    } else if (id == buttonIds[1]) {
      if ((flags == null) ? false : flags.flagFour) {
        needsToggle = true;
      }
    } else if (id == buttonIds[2]) {
      if ((flags == null) ? false : flags.flagSix) {
        needsToggle = true;
      }
    } else {
      return;
    }
    if (needsToggle != checked) {
      View view = (View) button.getParent();
      owner.onClick(view);
    }
  }

  public CheckedChangeListener(UnitPage owner, int[] buttonIds, DaliGateway flags) {
    this.owner = owner;
    this.buttonIds = buttonIds;
    this.flags = flags;
  }
}
