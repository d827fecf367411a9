package app.ui.handlers;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.model.Control;
import app.model.FixtureEventListener;
import app.model.ModelEvent;
import app.model.PhotoGallery;
import app.model.Unit;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo of a PhotoEditPage with a ControlView circle for each of its controls. A tap switches
 * the unit; in edit mode it selects the circle, which can then be dragged and pinched.
 */
public class StateHolder implements View.OnClickListener, FixtureEventListener {
    public final Casa activity;
    /**
     * The scene page whose active scene the circles add their units to, if any.
     */
    public SceneEditPage scenePage;
    public ImageView imageView;
    public RelativeLayout container;
    public PhotoGallery photo;
    public PhotoEditPage page;
    public boolean editable;
    public ControlView selection;
    /**
     * The selection to restore when the view is built again.
     */
    public ControlView savedState;
    public final List<ControlView> views = new ArrayList<>();

    public StateHolder(Casa activity) {
        this.activity = activity;
    }

    public boolean isEditing() {
        return page != null && page.editMode;
    }

    public void bind(PhotoGallery photo, RelativeLayout container, LinearLayout wrapper, Unit unit, boolean editable, PhotoEditPage page) {
        release();
        this.photo = photo;
        this.container = container;
        this.editable = editable;
        this.page = page;
        imageView = (ImageView) container.findViewById(R.id.photo_image);
        if (photo.selection != null) {
            imageView.setImageBitmap(photo.selection.getPlaceholder());
        }
        container.setOnClickListener(this);
        activity.domain.addListener(this);
        for (Control control : photo.copyControls()) {
            views.add(new ControlView(control, container, this));
        }
    }

    public ControlView viewFor(Control control) {
        for (ControlView view : views) {
            if (view.unit == control) {
                return view;
            }
        }
        return null;
    }

    public ControlView viewFor(Unit unit) {
        for (ControlView view : views) {
            if (view.unit.scene == unit) {
                return view;
            }
        }
        return null;
    }

    /**
     * Makes view the selected circle; only the selected circle is active in edit mode.
     */
    public void select(ControlView view) {
        if (selection != null && selection != view) {
            selection.setActive(false);
        }
        selection = view;
        savedState = view;
        if (view != null) {
            if (isEditing()) {
                view.setActive(true);
            }
            if (page != null) {
                page.setSelection(view.unit.scene);
            }
        }
        if (page != null && isEditing()) {
            page.refreshActionBar();
        }
    }

    /**
     * Selects the unit's circle; in edit mode a unit not yet on the photo gets a new circle in the
     * middle of it.
     */
    public void highlight(Unit unit) {
        ControlView view = viewFor(unit);
        if (view == null && isEditing() && photo != null) {
            Control control = new Control(photo.site);
            control.scene = unit;
            control.group = photo;
            control.bounds = new RectF(0.4f, 0.4f, 0.6f, 0.6f);
            synchronized (photo.controls) {
                photo.controls.add(control);
            }
            photo.site.dispatchToUi(ModelEvent.controlWasAdded, control);
            photo.site.markModified();
            view = new ControlView(control, container, this);
            views.add(view);
        }
        select(view);
    }

    public void finishEditing() {
        select(null);
        for (ControlView view : views) {
            view.setActive(false);
        }
    }

    /**
     * A tap on a circle switches its unit, or selects it in edit mode; a tap beside the circles
     * clears the selection.
     */
    @Override
    public void onClick(View view) {
        ControlView control = view.getTag() instanceof ControlView ? (ControlView) view.getTag() : null;
        if (control == null) {
            select(null);
        } else if (isEditing()) {
            select(control);
        } else if (control.unit.scene != null) {
            control.unit.scene.apply();
        }
    }

    /**
     * Forgets the circle of a removed control.
     */
    @Override
    public void onElementRemoved(Control control) {
        ControlView view = viewFor(control);
        if (view != null) {
            view.release();
            views.remove(view);
            if (selection == view) {
                select(null);
            }
        }
    }

    public void release() {
        activity.domain.removeListener(this);
        for (ControlView view : views) {
            view.release();
        }
        views.clear();
        selection = null;
    }

    public void dispose() {
        release();
        photo = null;
        page = null;
    }
}
