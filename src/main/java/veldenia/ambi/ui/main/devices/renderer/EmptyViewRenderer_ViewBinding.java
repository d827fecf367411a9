/*
 * Binds the empty page's button and label into an EmptyViewRenderer and hooks a click listener on
 * the button. The button view is also kept in buttonView, so unbind can detach the listener after
 * the renderer's fields are cleared.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import veldenia.tridonic.R;


import java.util.Objects;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class EmptyViewRenderer_ViewBinding implements Unbinder {
  public EmptyViewRenderer renderer;

  public View buttonView;

  public EmptyViewRenderer_ViewBinding(EmptyViewRenderer renderer, View source) {
    this.renderer = renderer;

    View view = Utils.findRequiredView(source, R.id.unit_empty_button, "field 'button' and method 'onButtonClicked'");
    renderer.button = Utils.castView(view, R.id.unit_empty_button, "field 'button'", TextView.class);
    buttonView = view;
    // DebouncingOnClickListener ignores clicks arriving in quick succession and calls doClick only
    // for the first of them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        Objects.requireNonNull(renderer);
      }
    });
    view = Utils.findRequiredView(source, R.id.unit_empty_label, "field 'label'");
    renderer.label = Utils.castView(view, R.id.unit_empty_label, "field 'label'", TextView.class);
  }

  @Override
  public void unbind() {
    EmptyViewRenderer target = renderer;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    renderer = null;

    target.button = null;
    target.label = null;

    // Removing the listener drops the view's reference to this anonymous class, which holds this
    // binding.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
