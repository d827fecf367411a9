/*
 * Fills the shared fields of every UnitRenderer from resources: the image tint, the item padding
 * and the column count that attachHolder later uses. unbind has nothing to clear.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import veldenia.tridonic.R;
import androidx.core.content.ContextCompat;


public class UnitRenderer_ViewBinding implements Unbinder {

  /**
   * Delegates to the Context constructor using the source view's context.
   */
  @Deprecated
  public UnitRenderer_ViewBinding(UnitRenderer target, View source) {
    this(target, source.getContext());
  }

  public UnitRenderer_ViewBinding(UnitRenderer target, Context context) {
    Resources res = context.getResources();
    target.unitImageColor = ContextCompat.getColor(context, R.color.controlbuttontint);

    target.contentPadding = res.getDimensionPixelSize(R.dimen.padding_unit_item);
    // attachHolder floors 1/columnCount to two places; for example, 4 columns gives 0.25 and 3
    // gives 0.33.
    target.columnCount = res.getInteger(R.integer.number_of_unit_columns);
  }

  @Override
  public void unbind() {
  }
}
