/*
 * Carries an icon drawable id and a colour id on top of the shared text id and minimum width, and
 * round-trips all four ints through a Parcel so a list of items can travel in a fragment's
 * argument Bundle.
 */
package veldenia.ambi.ui.help.items;

import android.os.Parcel;
import android.os.Parcelable;

public class IconHelpItem extends HelpItem {

  public final int iconResId;
  public final int colorResId;

  public IconHelpItem(int iconResId, int colorResId, int textResId) {
    super(textResId);
    this.iconResId = iconResId;
    this.colorResId = colorResId;
  }

  /** Needed for {@link Parcelable#CREATOR}. */
  public IconHelpItem(Parcel in) {
    super(in);
    this.iconResId = in.readInt();
    this.colorResId = in.readInt();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The order must match the Parcel constructor: the base constructor reads the text id and then
   * the width, and the icon and colour follow.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.textResId);
    dest.writeInt(this.minWidth);
    dest.writeInt(this.iconResId);
    dest.writeInt(this.colorResId);
  }

  public static final Creator<IconHelpItem> CREATOR = new Creator<IconHelpItem>() {
    @Override public IconHelpItem createFromParcel(Parcel in) {
      return new IconHelpItem(in);
    }

    @Override public IconHelpItem[] newArray(int size) {
      return new IconHelpItem[size];
    }
  };
}
