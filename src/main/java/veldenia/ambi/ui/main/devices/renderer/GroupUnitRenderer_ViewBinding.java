/*
 * Binds the group tile layout into a GroupUnitRenderer. The superclass first fills color, padding
 * and column count. Then the required container, grid, level and label views are looked up, and
 * only the grid is kept on the renderer. The grid must be bound before attachHolder runs, since
 * attachHolder sets the grid's adapter.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.tridonic.util.FontFitTextView;
import veldenia.tridonic.R;
import butterknife.internal.Utils;


public class GroupUnitRenderer_ViewBinding extends UnitRenderer_ViewBinding {
  public GroupUnitRenderer renderer;

  public GroupUnitRenderer_ViewBinding(GroupUnitRenderer renderer, View source) {
    super(renderer, source.getContext());

    this.renderer = renderer;

    View view;
    view = Utils.findRequiredView(source, R.id.vertical_container, "field 'verticalContainer'");
    ViewGroup verticalContainer = Utils.castView(view, R.id.vertical_container, "field 'verticalContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.group_grid, "field 'groupGrid'");
    // castView throws if the view under group_grid is not a RecyclerView, which attachHolder needs
    // in order to set an adapter.
    renderer.groupGrid = Utils.castView(view, R.id.group_grid, "field 'groupGrid'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.unit_level, "field 'unitLevel'");
    ProgressBar unitLevel = Utils.castView(view, R.id.unit_level, "field 'unitLevel'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.unit_label, "field 'unitLabel'");
    FontFitTextView unitLabel = Utils.castView(view, R.id.unit_label, "field 'unitLabel'", FontFitTextView.class);
  }

  @Override
  public void unbind() {
    GroupUnitRenderer target = renderer;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The renderer reference is cleared before the field, so any later unbind throws at the check
    // above.
    renderer = null;

    target.groupGrid = null;
  }
}
