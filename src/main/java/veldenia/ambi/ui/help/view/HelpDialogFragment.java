/*
 * Shows a list of help rows over the activity content and is built through the nested Builder. The
 * Builder collects text and icon items and measures the widest text label. It then maps the items
 * with HelpItemMapper and stores them in the fragment's argument Bundle with the footer flag, and
 * adds the fragment to the back stack under the name "Help". When the view is created, the
 * fragment reads the items back, lets a composite adapter choose a renderer for each item class,
 * and decides whether the footer and the cancel icon are visible.
 */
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

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import veldenia.ambi.ui.base.fragment.CasaFragmentV2;
import veldenia.ambi.ui.help.items.HelpItem;
import veldenia.ambi.ui.help.items.IconHelpItem;
import veldenia.ambi.ui.help.items.TextHelpItem;
import veldenia.ambi.ui.help.renderer.IconHelpRenderer;
import veldenia.ambi.ui.help.renderer.TextHelpRender;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import com.google.common.collect.Lists;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.core.view.list.CompositeAdapter;
import app.core.view.list.renderer.RendererBase;
import app.core.view.list.renderer.RendererFactory;
import app.model.VariantRegistry;
import app.ui.handlers.BasePage;
import app.ui.help.factory.HelpItemMapper;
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
  /**
   * onViewCreated reads this key twice, once for the footer and once for the cancel icon;
   * Builder.show always stores true.
   */
  private static final String ARG_SHOW_FOOTER = "HelpDialogFragment.ARG_SHOW_FOOTER";

  /**
   * Used only to decide whether the cancel icon appears.
   */
  public final VariantRegistry.VariantEntry variant;
  @BindView(R.id.cancel_icon) public ImageView cancelView;
  @BindView(R.id.help_list_items) public RecyclerView listView;
  @BindView(R.id.footer) public FrameLayout footer;

  public HelpDialogFragment(VariantRegistry.VariantEntry variant) {
    this.variant = variant;
  }

  @Override
  public ViewModel createViewModel() {
    return new ViewModelProvider(this).get(FragmentViewModel.class);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_help;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Only Builder.show sets arguments; a fragment created without them fails here with a
    // NullPointerException.
    Bundle args = Objects.requireNonNull(getArguments());
    ArrayList<HelpItem> items = args.getParcelableArrayList(ARG_HELP_ITEMS);

    // The LinkedHashMap keeps insertion order; each entry ties an item class to the renderer class
    // that draws it.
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
    if (showCancelIcon && variant.key == VariantRegistry.VariantKey.Occhio) {
      int color = Utils.getColor(requireContext(), R.color.white);
      this.cancelView.setColorFilter(color);
      this.cancelView.setVisibility(View.VISIBLE);
    } else {
      this.cancelView.setVisibility(View.GONE);
    }
  }

  /**
   * Used as follows: create or construct the Builder, add items in display order, then call show.
   * addItem only ever raises maxWidth.
   */
  public static class Builder {

    public final Context context;
    public final FragmentManager fragmentManager;

    public boolean hasIcons;
    public final Paint paint;
    public final Rect textBounds;

    public ArrayList<HelpItem> items;
    /**
     * Starts at the icon size and grows to the pixel width of the widest label measured so far.
     */
    public int maxWidth;

    public Builder(Context context, FragmentManager fragmentManager) {
      this.items = new ArrayList<>();
      this.paint = new TextPaint();
      this.textBounds = new Rect();
      this.context = context;
      this.fragmentManager = fragmentManager;
      this.maxWidth = context.getResources().getDimensionPixelSize(R.dimen.help_item_icon_size);
      // Labels are measured at the body2 text size with the default typeface, so the widths are in
      // pixels at that size.
      this.paint.setTextSize(
          context.getResources().getDimensionPixelSize(R.dimen.material_text_body2));
      this.paint.setTypeface(Typeface.DEFAULT);
      this.paint.setStyle(Paint.Style.FILL);
    }

    public Builder addItem(@StringRes int label, @StringRes int text) {
      this.items.add(new TextHelpItem(label, text));

      String s = context.getString(label);
      // Example: with an icon size of 48 px, a label measuring 120 px raises maxWidth to 120; a
      // later 90 px label leaves it at 120.
      paint.getTextBounds(s, 0, s.length(), textBounds);
      if (textBounds.width() > maxWidth) {
        maxWidth = textBounds.width();
      }

      return this;
    }

    /**
     * The Casa instance serves as the Context, and its help manager is the FragmentManager the
     * Builder keeps.
     */
    public static Builder create(Casa casa, BasePage parent) {
      return new Builder(casa, casa.getHelpManager());
    }

    /**
     * Adds a row with an icon, tinted with the given colour resource unless it is null.
     */
    public Builder addIconHelp(@DrawableRes int icon, @StringRes int text, Integer color) {
      // A null colour becomes -1, which IconHelpRenderer treats as untinted.
      this.items.add(new IconHelpItem(icon, color != null ? color : -1, text));
      return this;
    }

    /**
     * Shows the sheet over the activity's content; its footer closes it again.
     */
    public void show(FragmentManager manager, String tag) {
      // The fragment is created from its class name through the manager's FragmentFactory.
      HelpDialogFragment fragment = (HelpDialogFragment) manager.getFragmentFactory()
          .instantiate(context.getClassLoader(), HelpDialogFragment.class.getName());
      Bundle args = new Bundle();
      // Lists.transform returns a lazy view; copying it into a new ArrayList applies
      // HelpItemMapper to each item once and gives the Bundle the ArrayList type it requires.
      args.putParcelableArrayList(ARG_HELP_ITEMS, new ArrayList<>(Lists.transform(items, new HelpItemMapper(this))));
      args.putBoolean(ARG_SHOW_FOOTER, true);
      fragment.setArguments(args);
      // The footer click pops the back stack inclusively by the name "Help", which removes this
      // sheet.
      manager.beginTransaction().add(android.R.id.content, fragment, tag).addToBackStack("Help").commit();
    }
  }
}
