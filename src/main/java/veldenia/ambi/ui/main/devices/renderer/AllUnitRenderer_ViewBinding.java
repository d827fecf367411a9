/*
 * Binds the views of the unit tile layout into an AllUnitRenderer. The superclass constructor
 * fills the shared color, padding and column values first. Each required view is then looked up by
 * id and cast, so a layout lacking one fails at construction. Only unitImage is stored on the
 * renderer, and unbind clears it.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.tridonic.util.FontFitTextView;
import veldenia.tridonic.R;
import butterknife.internal.Utils;


public class AllUnitRenderer_ViewBinding extends UnitRenderer_ViewBinding {
  public AllUnitRenderer renderer;

  public AllUnitRenderer_ViewBinding(AllUnitRenderer renderer, View source) {
    // Fills unitImageColor, contentPadding and columnCount from resources before any view is
    // looked up.
    super(renderer, source.getContext());

    this.renderer = renderer;

    View view;
    // findRequiredView throws when the id is missing from the layout, so every lookup here also
    // checks that the inflated layout contains the view.
    view = Utils.findRequiredView(source, R.id.vertical_container, "field 'verticalContainer'");
    ViewGroup verticalContainer = Utils.castView(view, R.id.vertical_container, "field 'verticalContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.unit_image, "field 'unitImage'");
    renderer.unitImage = Utils.castView(view, R.id.unit_image, "field 'unitImage'", RoundedImageView.class);
    view = Utils.findRequiredView(source, R.id.unit_level, "field 'unitLevel'");
    ProgressBar unitLevel = Utils.castView(view, R.id.unit_level, "field 'unitLevel'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.unit_label, "field 'unitLabel'");
    FontFitTextView unitLabel = Utils.castView(view, R.id.unit_label, "field 'unitLabel'", FontFitTextView.class);
  }

  @Override
  public void unbind() {
    AllUnitRenderer target = renderer;
    // A second unbind finds renderer already null and throws here instead of clearing twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    renderer = null;

    target.unitImage = null;
  }
}
