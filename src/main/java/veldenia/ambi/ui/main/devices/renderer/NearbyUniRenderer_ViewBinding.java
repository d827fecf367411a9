package veldenia.ambi.ui.main.devices.renderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.ambi.util.FontFitTextView;
import veldenia.tridonic.R;

import g.b.c;

/**
 * Binds a Nearby Units tile. Besides the shared label and level views, it looks up near_count, but
 * only unitImage is stored on the renderer.
 */
public class NearbyUniRenderer_ViewBinding extends UnitRenderer_ViewBinding {
  public NearbyUniRenderer renderer;

  public NearbyUniRenderer_ViewBinding(NearbyUniRenderer renderer, View source) {
    // The superclass sets the shared colour, padding and column count before any view lookup.
    super(renderer, source.getContext());

    this.renderer = renderer;

    View view;
    view = c.b(source, R.id.vertical_container, "field 'verticalContainer'");
    ViewGroup verticalContainer = c.a(view, R.id.vertical_container, "field 'verticalContainer'", ViewGroup.class);
    view = c.b(source, R.id.unit_image, "field 'unitImage'");
    renderer.unitImage = c.a(view, R.id.unit_image, "field 'unitImage'", RoundedImageView.class);
    view = c.b(source, R.id.near_count, "field 'nearbyCount'");
    TextView nearbyCount = c.a(view, R.id.near_count, "field 'nearbyCount'", TextView.class);
    view = c.b(source, R.id.unit_level, "field 'unitLevel'");
    ProgressBar unitLevel = c.a(view, R.id.unit_level, "field 'unitLevel'", ProgressBar.class);
    view = c.b(source, R.id.unit_label, "field 'unitLabel'");
    FontFitTextView unitLabel = c.a(view, R.id.unit_label, "field 'unitLabel'", FontFitTextView.class);
  }

  @Override
  public void unbind() {
    NearbyUniRenderer target = renderer;
    if (target == null) {
      // A second unbind throws, so each binding may be released only once.
      throw new IllegalStateException("Bindings already cleared.");
    }
    renderer = null;

    // unitImage is the only view written to the renderer, so it is the only one cleared here.
    target.unitImage = null;
  }
}
