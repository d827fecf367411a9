package app.ui;

import static app.ui.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.model.Control;
import app.model.PhotoGallery;
import app.model.PlacePhoto;
import app.model.Unit;
import app.ui.handlers.ControlView;
import app.ui.handlers.GalleryFragment;
import app.ui.handlers.PhotoEditPage;
import app.ui.handlers.UnitEditPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static ScaleGestureDetector scale(ControlView view, float factor) {
        return new ScaleGestureDetector(view.parent.getContext(), view) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        };
    }

    @Test
    public void photoIsRenamedGetsAUnitWhoseCircleIsTappedDraggedPinchedAndTrashed() throws Exception {
        Screens s = new Screens();
        Unit lamp = s.unit(1, "Lamp", true, "dimmer");
        PhotoGallery photo = new PhotoGallery(s.network);
        photo.name = "Living";
        photo.selection = new PlacePhoto(s.network, 1, "living");
        s.network.galleries.add(photo);
        s.tab(6011);
        GalleryFragment gallery = s.main.getGalleryPage();
        click(gallery.list.getChildAt(0));
        PhotoEditPage page = (PhotoEditPage) s.page();
        assertEquals(photo, page.photo);

        s.bar("edit");
        assertTrue(page.editMode);
        s.casa.ui.actionBarHost.titleEdit.setText("Kitchen");
        assertEquals("Kitchen", photo.name);
        s.bar("add");
        UnitEditPage picker = (UnitEditPage) s.page();
        click(picker.adapter.getItems().get(0).icon);
        page = (PhotoEditPage) s.page();
        assertEquals(1, photo.controls.size());
        Control control = photo.controls.get(0);
        assertEquals(lamp, control.scene);

        // the new circle is selected: drag it, then pinch it
        ControlView circle = page.photoView.selection;
        RectF before = new RectF(control.bounds);
        circle.onTouch(circle.indicator, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        circle.onTouch(circle.indicator, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        circle.onTouch(circle.indicator, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 90, 90, 0));
        circle.onTouch(circle.indicator, MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 90, 90, 0));
        assertNotEquals(before.left, control.bounds.left, 0.001f);
        float width = control.bounds.width();
        circle.onScaleBegin(scale(circle, 1f));
        circle.onScale(scale(circle, 1.5f));
        assertEquals(width * 1.5f, control.bounds.width(), 0.01f);

        s.bar("trash");
        assertTrue(photo.controls.isEmpty());
        s.bar("done");
        assertFalse(page.editMode);

        // out of edit mode a tap on a circle switches its lamp
        s.bar("edit");
        s.bar("add");
        click(((UnitEditPage) s.page()).adapter.getItems().get(0).icon);
        page = (PhotoEditPage) s.page();
        s.bar("done");
        lamp.setValue(0);
        click(page.photoView.viewFor(lamp).indicator);
        assertTrue(lamp.isOn());
    }
}
