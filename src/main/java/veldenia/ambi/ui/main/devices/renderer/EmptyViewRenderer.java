/*
 * Fills the placeholder page shown when no units exist. bind checks that the model is an
 * EmptyNode, colors and shows the button, and sets the empty-note text. Both views come from
 * EmptyViewRenderer_ViewBinding.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.view.View;
import android.widget.TextView;


import veldenia.tridonic.R;

import app.core.view.list.renderer.RendererBase;
import h.a.i.h.a.tree.EmptyNode;
import app.util.Utils;

import shared.visitor.RendererVisitor;

import java.util.Objects;

public class EmptyViewRenderer extends RendererBase {
    public TextView button;
    public TextView label;

    @Override
    public void bind(Object model) {
        // The cast throws ClassCastException for any other node type, and requireNonNull throws
        // for null.
        Objects.requireNonNull((EmptyNode) model);

        button.setTextColor(Utils.getColor(getContext(), R.color.highlightColor));
        button.setVisibility(View.VISIBLE);

        label.setText(R.string.lamps_emptyNote);
    }

    @Override
    public void accept(RendererVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.unit_empty_page;
    }
}
