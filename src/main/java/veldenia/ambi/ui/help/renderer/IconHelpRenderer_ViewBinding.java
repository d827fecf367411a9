/*
 * Wires the renderer's three view fields to views found by id in the inflated row, and sets them
 * back to null on unbind.
 */
package veldenia.ambi.ui.help.renderer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import veldenia.tridonic.R;
import butterknife.internal.Utils;


public class IconHelpRenderer_ViewBinding implements Unbinder {
  public IconHelpRenderer target;

  @UiThread
  public IconHelpRenderer_ViewBinding(IconHelpRenderer target, View source) {
    this.target = target;

    // findRequiredView fails if the id is missing from the layout, and castView fails if the view
    // is not the expected type, so a mismatched layout is reported at bind time.
    target.iconContainer = Utils.castView(Utils.findRequiredView(source, R.id.help_icon_container, "field 'iconContainer'"), R.id.help_icon_container, "field 'iconContainer'", FrameLayout.class);
    target.iconView = Utils.castView(Utils.findRequiredView(source, R.id.help_icon, "field 'iconView'"), R.id.help_icon, "field 'iconView'", ImageView.class);
    target.contentView = Utils.castView(Utils.findRequiredView(source, R.id.help_content, "field 'contentView'"), R.id.help_content, "field 'contentView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IconHelpRenderer target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconContainer = null;
    target.iconView = null;
    target.contentView = null;
  }
}
