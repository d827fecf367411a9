/*
 * Shows a list in a RecyclerView and picks each row's renderer by the item's class.
 * getItemViewType asks the factory for the class's index. onCreateViewHolder builds a renderer for
 * that index, injects it when the context hosts an injector, inflates its layout, binds its views
 * and links it to the holder. onBindViewHolder then hands the row's item to that renderer.
 */
package app.core.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import dagger.android.HasAndroidInjector;

import app.core.view.list.renderer.RendererBase;
import app.core.view.list.renderer.RendererFactory;
import shared.visitor.RendererVisitor;

import java.util.List;

/**
 * A list whose items are drawn by the renderer their class maps to.
 */
public class CompositeAdapter<T> extends RecyclerView.Adapter<CompositeAdapter.Holder> {
    public final RendererFactory<T> factory;
    public List<? extends T> items;

    public static class Holder extends RecyclerView.ViewHolder {
        public final RendererBase renderer;

        public Holder(View view, RendererBase renderer) {
            super(view);
            this.renderer = renderer;
        }
    }

    public CompositeAdapter(RendererFactory<T> factory, List<? extends T> items) {
        this.factory = factory;
        this.items = items;
    }

    public void setItems(List<? extends T> items) {
        this.items = items;
        // The whole list is redrawn, because no per-item changes are worked out.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Classes are matched exactly, so a subclass of a mapped class gets -1, and no renderer
        // can be created for that view type.
        return factory.getViewType(items.get(position));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        RendererBase<T> renderer = factory.create(viewType);
        Context context = parent.getContext();
        // Injection happens only when the context implements HasAndroidInjector; otherwise the
        // renderer is used without it.
        if (context instanceof HasAndroidInjector) {
            renderer.accept(new RendererVisitor(((HasAndroidInjector) context).androidInjector()));
        }
        View view = LayoutInflater.from(context).inflate(renderer.getLayoutId(), parent, false);
        // The renderer's views are bound before attachHolder, so they are already set by the time
        // the renderer knows its holder.
        ButterKnife.bind(renderer, view);
        Holder holder = new Holder(view, renderer);
        renderer.attachHolder(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.renderer.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // items must not be null, because the count is read from it directly.
        return items.size();
    }
}
