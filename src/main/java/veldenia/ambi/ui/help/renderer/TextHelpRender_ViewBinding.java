/*
 * Looks up the label and content views by id in the row and assigns them to the renderer, then
 * nulls them on unbind; each binding can be cleared only once.
 */
package veldenia.ambi.ui.help.renderer;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import veldenia.tridonic.R;
import butterknife.internal.Utils;


public class TextHelpRender_ViewBinding implements Unbinder {
  public TextHelpRender target;

  @UiThread
  public TextHelpRender_ViewBinding(TextHelpRender target, View source) {
    this.target = target;

    // Both lookups are required, so a missing id or a view that is not a TextView fails here
    // rather than later in render.
    target.labelView = Utils.castView(Utils.findRequiredView(source, R.id.help_label, "field 'labelView'"), R.id.help_label, "field 'labelView'", TextView.class);
    target.contentView = Utils.castView(Utils.findRequiredView(source, R.id.help_content, "field 'contentView'"), R.id.help_content, "field 'contentView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextHelpRender target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelView = null;
    target.contentView = null;
  }
}
