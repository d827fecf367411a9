/*
 * Binds the help fragment's cancel icon, list and footer views, and installs two click handlers
 * that pop the parent fragment manager's back stack. unbind removes the listeners and nulls the
 * fields before the base class clears its own bindings.
 */
package veldenia.ambi.ui.help.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.ui.base.fragment.CasaFragmentV2_ViewBinding;
import veldenia.tridonic.R;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;
import androidx.fragment.app.FragmentManager;


public class HelpDialogFragment_ViewBinding extends CasaFragmentV2_ViewBinding {
  public HelpDialogFragment target;

  public View footerView;
  public View containerView;

  @UiThread
  public HelpDialogFragment_ViewBinding(final HelpDialogFragment target, View source) {
    super(target, source);

    this.target = target;

    target.cancelView = Utils.castView(Utils.findRequiredView(source, R.id.cancel_icon, "field 'cancelView'"), R.id.cancel_icon, "field 'cancelView'", ImageView.class);
    target.listView = Utils.castView(Utils.findRequiredView(source, R.id.help_list_items, "field 'listView'"), R.id.help_list_items, "field 'listView'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.footer, "field 'footer' and method 'onFooterClicked'");
    target.footer = Utils.castView(view, R.id.footer, "field 'footer'", FrameLayout.class);
    footerView = view;
    // Pops every entry down to and including the one named "Help" that Builder.show adds, so the
    // whole sheet closes at once. DebouncingOnClickListener ignores rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getParentFragmentManager().popBackStack("Help", FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_container, "method 'onContainerClicked'");
    containerView = view;
    // Unlike the footer, a tap on the container pops only the topmost back-stack entry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getParentFragmentManager().popBackStack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelView = null;
    target.listView = null;
    target.footer = null;

    // The clickable views are kept in fields so their listeners can be detached here.
    footerView.setOnClickListener(null);
    footerView = null;
    containerView.setOnClickListener(null);
    containerView = null;

    // The superclass unbind runs last, after this class has cleared its fields.
    super.unbind();
  }
}
