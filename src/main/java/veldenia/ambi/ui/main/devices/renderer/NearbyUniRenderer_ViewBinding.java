/*
 * Binds the nearby units tile into a NearbyUniRenderer. The superclass fills the shared color,
 * padding and column values from resources. The required container, image, nearby count, level and
 * label views are then looked up in order. Only unitImage is kept on the renderer. A layout
 * without any one of these ids fails when the binding is constructed.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.tridonic.util.FontFitTextView;
import veldenia.tridonic.R;
import butterknife.internal.Utils;


public class NearbyUniRenderer_ViewBinding extends UnitRenderer_ViewBinding {
  public NearbyUniRenderer renderer;

  public NearbyUniRenderer_ViewBinding(NearbyUniRenderer renderer, View source) {
    super(renderer, source.getContext());

    this.renderer = renderer;

    View view;
    view = Utils.findRequiredView(source, R.id.vertical_container, "field 'verticalContainer'");
    ViewGroup verticalContainer = Utils.castView(view, R.id.vertical_container, "field 'verticalContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.unit_image, "field 'unitImage'");
    renderer.unitImage = Utils.castView(view, R.id.unit_image, "field 'unitImage'", RoundedImageView.class);
    // The count label lives under near_count, and the error text built from the field name
    // nearbyCount is what reports a missing view.
    view = Utils.findRequiredView(source, R.id.near_count, "field 'nearbyCount'");
    TextView nearbyCount = Utils.castView(view, R.id.near_count, "field 'nearbyCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unit_level, "field 'unitLevel'");
    ProgressBar unitLevel = Utils.castView(view, R.id.unit_level, "field 'unitLevel'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.unit_label, "field 'unitLabel'");
    FontFitTextView unitLabel = Utils.castView(view, R.id.unit_label, "field 'unitLabel'", FontFitTextView.class);
  }

  @Override
  public void unbind() {
    NearbyUniRenderer target = renderer;
    if (target == null) {
      // A second unbind finds renderer null and throws, so each binding can be unbound only once.
      throw new IllegalStateException("Bindings already cleared.");
    }
    renderer = null;

    target.unitImage = null;
  }
}
