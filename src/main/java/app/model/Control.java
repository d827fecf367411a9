/*
 * A placed control owned by a network; detach and setBounds change its group membership or
 * rectangle, then notify the UI and mark the model modified.
 */
package app.model;

import android.graphics.RectF;

public class Control {
    public RectF	bounds;
    public PhotoGallery	group;
    public Unit		scene;
    public final Network	owner;

    public void detach() {
        PhotoGallery group = this.group;
        if (group != null) {
            synchronized (group.controls) {
                if (!group.controls.contains(this)) {
                    return;
                }
                group.controls.remove(this);
            }
            group.site.dispatchToUi(ModelEvent.controlWasRemoved, this);
            group.site.markModified();
        }
    }

    public Control(Network owner) {
        this.owner = owner;
    }

    public void setBounds(RectF bounds) {
        // Skipped when the new rectangle is the same object or both contain each other, as with
        // two separate RectF(0,0,10,10).
        if (bounds != this.bounds && (this.bounds == null || !bounds.contains(this.bounds) || !this.bounds.contains(bounds))) {
            this.bounds = bounds;
            this.owner.dispatchToUi(ModelEvent.controlWasMoved, this);
            this.owner.markModified();
        }
    }
}
