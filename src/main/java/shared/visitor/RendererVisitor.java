/*
 * Hands each kind of device renderer to the injector so its dependencies get filled in. Each
 * overload covers one renderer type, and all of them do the same single inject call.
 */
package shared.visitor;

import dagger.android.AndroidInjector;

import veldenia.ambi.ui.main.devices.renderer.AllUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.ChildUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.EmptyViewRenderer;
import veldenia.ambi.ui.main.devices.renderer.GroupUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.NearbyUniRenderer;
import veldenia.ambi.ui.main.devices.renderer.SingleUnitRenderer;

/**
 * Injects each device renderer through the activity's injector, by its type.
 */
public class RendererVisitor {
    /**
     * Every visit call uses this injector, so all renderers are injected from one graph.
     */
    public final AndroidInjector<Object> injector;

    public RendererVisitor(AndroidInjector<Object> injector) {
        this.injector = injector;
    }

    /**
     * Java picks the overload from the argument's static type at compile time, so a caller must
     * hold the concrete renderer type to reach the matching method.
     */
    public void visit(AllUnitRenderer renderer) {
        injector.inject(renderer);
    }

    public void visit(ChildUnitRenderer renderer) {
        injector.inject(renderer);
    }

    public void visit(EmptyViewRenderer renderer) {
        injector.inject(renderer);
    }

    public void visit(GroupUnitRenderer renderer) {
        injector.inject(renderer);
    }

    public void visit(NearbyUniRenderer renderer) {
        injector.inject(renderer);
    }

    public void visit(SingleUnitRenderer renderer) {
        injector.inject(renderer);
    }
}
