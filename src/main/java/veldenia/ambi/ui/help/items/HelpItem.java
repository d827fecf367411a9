package veldenia.ambi.ui.help.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for all items that model a single help sheet item.
 */

public abstract class HelpItem implements Parcelable {

  public final int textResId;
  public int minWidth;

  public HelpItem(int textResId) {
    this.textResId = textResId;
    // -1 means no minimum width; both renderers skip setMinimumWidth/setMinWidth for it.
    this.minWidth = -1;
  }

  /** Needed for {@link Parcelable#CREATOR}. */
  public HelpItem(Parcel in) {
    // Read order must match writeToParcel: textResId, then minWidth. Subclasses read their own
    // fields after this.
    this.textResId = in.readInt();
    this.minWidth = in.readInt();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.textResId);
    dest.writeInt(this.minWidth);
  }
}
