package app.core.view.list.renderer;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import shared.visitor.RendererVisitor;

/**
 * Draws one kind of list item into the views of its layout.
 */
public abstract class RendererBase<T> {
    public RecyclerView.ViewHolder viewHolder;

    public abstract int getLayoutId();

    public void attachHolder(RecyclerView.ViewHolder holder) {
        this.viewHolder = holder;
    }

    @SuppressWarnings("unchecked")
    public void bind(Object item) {
        render((T) item);
    }

    public void render(T item) {
    }

    public Context getContext() {
        return viewHolder.itemView.getContext();
    }

    /**
     * Lets the visitor treat this renderer by its type; renderers without a visit do nothing.
     */
    public void accept(RendererVisitor visitor) {
    }
}
