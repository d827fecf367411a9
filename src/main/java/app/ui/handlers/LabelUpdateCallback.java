/*
 * Writes the id of the first selected item into a unit page parameter as a decimal string. The
 * flag set at construction chooses how the item is read: true casts it to Scene2 and uses sceneId,
 * false casts it to Cell and uses id.
 */
package app.ui.handlers;

import app.model.Cell;
import app.model.Describable;
import app.model.Parameter;
import app.model.Scene2;

import java.util.List;

public final class LabelUpdateCallback implements SelectionListener {
    public final UnitPage owner;
    public final boolean flag;
    public final Parameter label;

    public LabelUpdateCallback(UnitPage owner, boolean z, Parameter parameter) {
        this.owner = owner;
        this.flag = z;
        this.label = parameter;
    }

    @Override
    public final void onItemsSelected(List list) {
        UnitPage owner = this.owner;
        boolean z = this.flag;
        Parameter parameter = this.label;
        // An empty selection leaves the parameter unchanged, and items after the first are
        // ignored.
        if (!list.isEmpty()) {
            Describable describable = (Describable) list.get(0);
            owner.setValue(parameter, Integer.toString(z ? ((Scene2) describable).sceneId : ((Cell) describable).id));
        }
    }
}
