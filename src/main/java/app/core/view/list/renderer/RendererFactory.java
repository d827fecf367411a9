package app.core.view.list.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps item classes to the renderer classes that draw them.
 */
public class RendererFactory<T> {
    public final List<Class<?>> itemClasses = new ArrayList<>();
    public final List<Class<?>> rendererClasses = new ArrayList<>();

    public RendererFactory(Map<?, ?> renderers) {
        for (Map.Entry<?, ?> entry : renderers.entrySet()) {
            itemClasses.add((Class<?>) entry.getKey());
            rendererClasses.add((Class<?>) entry.getValue());
        }
    }

    /**
     * The view type of item: the index of its class, -1 for a class without a renderer.
     */
    public int getViewType(Object item) {
        return itemClasses.indexOf(item.getClass());
    }

    public RendererBase<T> create(int viewType) {
        try {
            @SuppressWarnings("unchecked")
            RendererBase<T> renderer = (RendererBase<T>) rendererClasses.get(viewType).getConstructor().newInstance();
            return renderer;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no renderer for view type " + viewType, e);
        }
    }
}
