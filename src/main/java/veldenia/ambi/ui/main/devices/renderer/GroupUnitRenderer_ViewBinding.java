package veldenia.ambi.ui.main.devices.renderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.util.FontFitTextView;
import veldenia.tridonic.R;

import g.b.c;

/**
 * Binds the views of a group tile. Only groupGrid is stored on the renderer.
 */
public class GroupUnitRenderer_ViewBinding extends UnitRenderer_ViewBinding {
  public GroupUnitRenderer renderer;

  public GroupUnitRenderer_ViewBinding(GroupUnitRenderer renderer, View source) {
    super(renderer, source.getContext());

    this.renderer = renderer;

    View view;
    view = c.b(source, R.id.vertical_container, "field 'verticalContainer'");
    ViewGroup verticalContainer = c.a(view, R.id.vertical_container, "field 'verticalContainer'", ViewGroup.class);
    view = c.b(source, R.id.group_grid, "field 'groupGrid'");
    renderer.groupGrid = c.a(view, R.id.group_grid, "field 'groupGrid'", RecyclerView.class);
    view = c.b(source, R.id.unit_level, "field 'unitLevel'");
    ProgressBar unitLevel = c.a(view, R.id.unit_level, "field 'unitLevel'", ProgressBar.class);
    view = c.b(source, R.id.unit_label, "field 'unitLabel'");
    FontFitTextView unitLabel = c.a(view, R.id.unit_label, "field 'unitLabel'", FontFitTextView.class);
  }

  @Override
  public void unbind() {
    GroupUnitRenderer target = renderer;
    if (target == null) {
      // A second unbind throws, so each binding may be released only once.
      throw new IllegalStateException("Bindings already cleared.");
    }
    renderer = null;

    // Clearing groupGrid drops the renderer's hold on the grid view. The adapter field is left as
    // it is.
    target.groupGrid = null;
  }
}
