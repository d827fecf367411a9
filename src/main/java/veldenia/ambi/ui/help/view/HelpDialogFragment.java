package veldenia.ambi.ui.help.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import veldenia.ambi.ui.base.fragment.CasaFragmentV2;
import veldenia.ambi.ui.help.items.HelpItem;
import veldenia.ambi.ui.help.items.IconHelpItem;
import veldenia.ambi.ui.help.items.TextHelpItem;
import veldenia.ambi.ui.help.renderer.IconHelpRenderer;
import veldenia.ambi.ui.help.renderer.TextHelpRender;
import veldenia.tridonic.R;

import f.l.b.x;
import f.o.b0;
import f.o.c0;
import f.o.w;
import f.o.y;
import f.o.z;

import app.core.view.list.CompositeAdapter;
import app.core.view.list.renderer.RendererBase;
import app.core.view.list.renderer.RendererFactory;
import app.model.VariantRegistry;
import app.ui.base.FragmentViewModel;
import app.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Fragment showing a list of help items, optionally with a footer.
 */
public class HelpDialogFragment extends CasaFragmentV2 {

  /** {@link ArrayList} of {@link veldenia.ambi.ui.help.items.HelpItem} instances. */
  private static final String ARG_HELP_ITEMS = "HelpDialogFragment.ARG_HELP_ITEMS";
  private static final String ARG_SHOW_FOOTER = "HelpDialogFragment.ARG_SHOW_FOOTER";

  public final VariantRegistry.VariantEntry variant;
  @BindView(R.id.cancel_icon) public ImageView cancelView;
  @BindView(R.id.help_list_items) public RecyclerView listView;
  @BindView(R.id.footer) public FrameLayout footer;

  public HelpDialogFragment(VariantRegistry.VariantEntry variant) {
    this.variant = variant;
  }

  /**
   * Looks up FragmentViewModel under the androidx default key "…DefaultKey:" plus the canonical
   * class name. Lookups through the same store with that class share one instance.
   */
  @Override
  public w createViewModel() {
    c0 store = U();
    y factory = B0();
    String canonicalName = FragmentViewModel.class.getCanonicalName();
    // Local and anonymous classes have no canonical name, so they cannot form a key.
    if (canonicalName == null) {
      throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
    }
    String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
    w viewModel = store.a.get(key);
    if (FragmentViewModel.class.isInstance(viewModel)) {
      if (factory instanceof b0) {
        ((b0) factory).b(viewModel);
      }
    } else {
      // If the stored entry is missing or of another type, a new model is created and replaces it
      // under the same key.
      viewModel = factory instanceof z
          ? ((z) factory).c(key, FragmentViewModel.class)
          : factory.a(FragmentViewModel.class);
      w previous = store.a.put(key, viewModel);
      if (previous != null) {
        previous.a();
      }
    }
    return (FragmentViewModel) viewModel;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_help;
  }

  @Override public void H1(View view, Bundle savedInstanceState) {
    super.H1(view, savedInstanceState);

    // The fragment must be given an arguments bundle. Without one this throws a
    // NullPointerException.
    Bundle args = Objects.requireNonNull(this.o_2);
    ArrayList<HelpItem> items = args.getParcelableArrayList(ARG_HELP_ITEMS);

    // Maps each item class to its renderer. LinkedHashMap keeps registration order.
    Map<Class<? extends HelpItem>, Class<? extends RendererBase<? extends HelpItem>>> map =
        new LinkedHashMap<>();
    map.put(TextHelpItem.class, TextHelpRender.class);
    map.put(IconHelpItem.class, IconHelpRenderer.class);

    RendererFactory<HelpItem> factory =
        new RendererFactory<>(map);
    CompositeAdapter compositeAdapter =
        new CompositeAdapter<>(factory, items);
    this.listView.setAdapter(compositeAdapter);

    boolean showFooter = args.getBoolean(ARG_SHOW_FOOTER, false);
    this.footer.setVisibility(showFooter ? View.VISIBLE : View.GONE);

    // The cancel icon is only shown together with the footer and for one specific variant.
    boolean showCancelIcon = args.getBoolean(ARG_SHOW_FOOTER, false);
    // The icon also needs one specific variant key; every other variant hides it.
    if (showCancelIcon && variant.key == VariantRegistry.VariantKey.Occhio) {
      int color = Utils.getColor(O1(), R.color.white);
      this.cancelView.setColorFilter(color);
      this.cancelView.setVisibility(View.VISIBLE);
    } else {
      this.cancelView.setVisibility(View.GONE);
    }
  }

  /**
   * Collects help items and tracks the widest label, so labels can share one minimum width.
   */
  public static class Builder {

    public final Context context;
    public final x fragmentManager;

    public boolean hasIcons;
    public final Paint paint;
    public final Rect textBounds;

    public ArrayList<HelpItem> items;
    public int maxWidth;

    public Builder(Context context, x fragmentManager) {
      this.items = new ArrayList<>();
      this.paint = new TextPaint();
      this.textBounds = new Rect();
      this.context = context;
      this.fragmentManager = fragmentManager;
      // Starts at the icon size so the column is never narrower than an icon. For example, with
      // icon 48 px and labels 30 and 72 px wide, maxWidth ends at 72.
      this.maxWidth = context.getResources().getDimensionPixelSize(R.dimen.help_item_icon_size);
      // Measures with the body2 text size and default typeface. Labels drawn in another style may
      // not match.
      this.paint.setTextSize(
          context.getResources().getDimensionPixelSize(R.dimen.material_text_body2));
      this.paint.setTypeface(Typeface.DEFAULT);
      this.paint.setStyle(Paint.Style.FILL);
    }

    public Builder addItem(@StringRes int label, @StringRes int text) {
      this.items.add(new TextHelpItem(label, text));

      String s = context.getString(label);
      // Measures the text bounds, not the advance width, so side bearings are not included.
      paint.getTextBounds(s, 0, s.length(), textBounds);
      if (textBounds.width() > maxWidth) {
        maxWidth = textBounds.width();
      }

      return this;
    }
  }
}
