/*
 * Pairs a label string id with the shared text id and minimum width, and restores all three from a
 * Parcel through CREATOR.
 */
package veldenia.ambi.ui.help.items;

import android.os.Parcel;
import android.os.Parcelable;

public class TextHelpItem extends HelpItem {

  public final int labelResId;

  public TextHelpItem(int labelResId, int textResId) {
    super(textResId);
    this.labelResId = labelResId;
  }

  /** Needed for {@link Parcelable#CREATOR}. */
  public TextHelpItem(Parcel in) {
    super(in);
    this.labelResId = in.readInt();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes the three ints in the order the Parcel constructor reads them back; reordering them
   * would swap the label and the width on restore.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.textResId);
    dest.writeInt(this.minWidth);
    dest.writeInt(this.labelResId);
  }

  public static final Creator<TextHelpItem> CREATOR = new Creator<TextHelpItem>() {
    @Override public TextHelpItem createFromParcel(Parcel in) {
      return new TextHelpItem(in);
    }

    @Override public TextHelpItem[] newArray(int size) {
      return new TextHelpItem[size];
    }
  };
}
