/*
 * Binds the single unit tile layout, the largest of these bindings. The superclass fills the
 * shared color, padding and column count from resources. Then the required container, image,
 * activation banner, automation icon, delete button, dot row, level bar and label views are looked
 * up and cast. Only unitImage is kept on the renderer, and unbind clears it.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.tridonic.util.FontFitTextView;
import veldenia.tridonic.R;
import butterknife.internal.Utils;


public class SingleUnitRenderer_ViewBinding extends UnitRenderer_ViewBinding {
  public SingleUnitRenderer renderer;

  public SingleUnitRenderer_ViewBinding(SingleUnitRenderer renderer, View source) {
    super(renderer, source.getContext());

    this.renderer = renderer;

    View view;
    view = Utils.findRequiredView(source, R.id.vertical_container, "field 'verticalContainer'");
    ViewGroup verticalContainer = Utils.castView(view, R.id.vertical_container, "field 'verticalContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.unit_image, "field 'unitImage'");
    renderer.unitImage = Utils.castView(view, R.id.unit_image, "field 'unitImage'", RoundedImageView.class);
    // The view with id unit_activation is checked under the field name infoBanner, and that name
    // is what the error message shows when the lookup fails.
    view = Utils.findRequiredView(source, R.id.unit_activation, "field 'infoBanner'");
    TextView infoBanner = Utils.castView(view, R.id.unit_activation, "field 'infoBanner'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unit_automation, "field 'automationIcon'");
    ImageView automationIcon = Utils.castView(view, R.id.unit_automation, "field 'automationIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.unit_delete, "field 'deleteButton'");
    ImageView deleteButton = Utils.castView(view, R.id.unit_delete, "field 'deleteButton'", ImageView.class);
    // castView throws unless the view under unit_dots is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.unit_dots, "field 'dotContainer'");
    LinearLayout dotContainer = Utils.castView(view, R.id.unit_dots, "field 'dotContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.unit_level, "field 'unitLevel'");
    ProgressBar unitLevel = Utils.castView(view, R.id.unit_level, "field 'unitLevel'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.unit_label, "field 'unitLabel'");
    FontFitTextView unitLabel = Utils.castView(view, R.id.unit_label, "field 'unitLabel'", FontFitTextView.class);
  }

  @Override
  public void unbind() {
    // The renderer is read into a local before the check so the field can be nulled and the local
    // still used to clear unitImage.
    SingleUnitRenderer target = renderer;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    renderer = null;

    target.unitImage = null;
  }
}
