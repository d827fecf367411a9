/*
 * Fills one text row: the label string resource goes into the label view, the item's minimum width
 * is applied to that label when set, and the content string is rendered as HTML.
 */
package veldenia.ambi.ui.help.renderer;

import android.text.Html;
import android.widget.TextView;

import androidx.annotation.StringRes;

import butterknife.BindView;

import veldenia.ambi.ui.help.items.TextHelpItem;
import veldenia.tridonic.R;

import app.core.view.list.renderer.RendererBase;

public class TextHelpRender extends RendererBase<TextHelpItem> {
  @BindView(R.id.help_label) public TextView labelView;
  @BindView(R.id.help_content) public TextView contentView;

  @Override
  public void render(TextHelpItem item) {
    int minWidth = item.minWidth;
    @StringRes int label = item.labelResId;

    this.labelView.setText(label);
    // -1 means no width was assigned, which leaves the label's layout width untouched.
    if (minWidth != -1) this.labelView.setMinWidth(minWidth);
    this.contentView.setText(Html.fromHtml(getContext().getString(item.textResId)));
  }

  @Override public int getLayoutId() {
    return R.layout.help_item_text_label;
  }
}
