/*
 * Looks up the child cell's image and level views, which must exist in its layout. It stores the
 * child padding resource on the renderer in pixels, and getContentPadding returns that value.
 * unbind only drops the renderer reference.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;

import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.tridonic.R;
import butterknife.internal.Utils;


public class ChildUnitRenderer_ViewBinding extends UnitRenderer_ViewBinding {
  public ChildUnitRenderer renderer;

  public ChildUnitRenderer_ViewBinding(ChildUnitRenderer renderer, View source) {
    super(renderer, source.getContext());

    this.renderer = renderer;

    View view;
    view = Utils.findRequiredView(source, R.id.unit_image, "field 'unitImage'");
    RoundedImageView unitImage = Utils.castView(view, R.id.unit_image, "field 'unitImage'", RoundedImageView.class);
    view = Utils.findRequiredView(source, R.id.unit_level, "field 'unitLevel'");
    ProgressBar unitLevel = Utils.castView(view, R.id.unit_level, "field 'unitLevel'", ProgressBar.class);

    Resources res = source.getContext().getResources();
    // getDimensionPixelSize converts the dimension to whole pixels for the display density, and
    // attachHolder applies it on all four sides of the cell.
    renderer.childUnitPadding = res.getDimensionPixelSize(R.dimen.padding_child_unit_item);
  }

  @Override
  public void unbind() {
    ChildUnitRenderer target = renderer;
    // Calling unbind a second time throws here, because renderer was set to null by the first
    // call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    renderer = null;
  }
}
