/*
 * Fills one icon row of the help list. It loads the item's drawable into the icon view and tints
 * it when a colour id is given. It raises the icon container's minimum width when the item has
 * one, and shows the text resource parsed as HTML.
 */
package veldenia.ambi.ui.help.renderer;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import butterknife.BindView;

import veldenia.ambi.ui.help.items.IconHelpItem;
import veldenia.tridonic.R;

import app.core.view.list.renderer.RendererBase;
import app.util.Utils;

public class IconHelpRenderer extends RendererBase<IconHelpItem> {
  @BindView(R.id.help_icon_container) public FrameLayout iconContainer;
  @BindView(R.id.help_icon) public ImageView iconView;
  @BindView(R.id.help_content) public TextView contentView;

  @Override
  public void render(IconHelpItem item) {
    int minWidth = item.minWidth;
    @DrawableRes int icon = item.iconResId;
    @ColorRes int color = item.colorResId;

    Drawable img = Utils.getDrawable(getContext(), icon);
    this.iconView.setImageDrawable(img);
    // A color id of -1 leaves the drawable untinted. Any filter set earlier on a recycled view is cleared.
    if (color != -1) {
      this.iconView.setColorFilter(Utils.getColor(getContext(), color));
    } else {
      this.iconView.clearColorFilter();
    }
    // -1 is the unset default from the HelpItem constructor; any other value, such as 120 px,
    // becomes the container's minimum width.
    if (minWidth != -1) {
      iconContainer.setMinimumWidth(minWidth);
    }
    // The string resource may contain HTML markup, which Html.fromHtml turns into styled text.
    this.contentView.setText(Html.fromHtml(getContext().getString(item.textResId)));
  }

  @Override public int getLayoutId() {
    return R.layout.help_item_icon_label;
  }
}
