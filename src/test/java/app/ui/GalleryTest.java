/*
 * Drives the photo gallery: a picked photo is added, saved, then deleted from the gallery's trash,
 * and a photo is renamed, given a unit's control circle that is dragged, pinched and trashed, and
 * in normal mode a tap on a circle switches its lamp. scale hands a ControlView a gesture detector
 * with a fixed factor, so pinches need no real two-finger events. savedPhotos reads the saved
 * network file, which lets tests wait for the asynchronous save.
 */
package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.cloud.CloudTestCase;
import app.model.Control;
import app.model.PhotoGallery;
import app.model.PlacePhoto;
import app.model.Unit;
import app.ui.handlers.ControlView;
import app.ui.handlers.GalleryFragment;
import app.ui.handlers.PhotoEditPage;
import app.ui.handlers.UnitEditPage;
import app.util.Utils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * An anonymous subclass whose getScaleFactor returns the given factor; the view is both its
     * context source and its listener.
     */
    static ScaleGestureDetector scale(ControlView view, float factor) {
        return new ScaleGestureDetector(view.parent.getContext(), view) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        };
    }

    /**
     * The photos named in the saved network file.
     */
    static int savedPhotos(Screens s) {
        JSONObject saved = Utils.readJson(s.network.getFile());
        // -1 when the file cannot be read, kept apart from 0 so a wait for an empty gallery needs
        // the file to have been written.
        return saved != null ? saved.optJSONArray("photos").length() : -1;
    }

    @Test
    public void aPickedPhotoIsAddedOpenedSavedAndDeleted() throws Exception {
        Screens s = new Screens();
        s.tab(6011);
        s.bar("edit");
        s.bar("add");
        Screens.pickPhoto(s.casa);
        PhotoEditPage page = (PhotoEditPage) s.page();
        PlacePhoto photo = page.photo.selection;
        assertTrue(photo.hasImage());
        // Saving happens in the background, so the count is polled.
        CloudTestCase.await(() -> savedPhotos(s) == 1);

        // back past the photo's help to the gallery, whose trash deletes the photo
        s.casa.onBackPressed();
        s.casa.onBackPressed();
        GalleryFragment gallery = s.main.getGalleryPage();
        clickTag(gallery.list, "trash");
        // Deleting the photo removes its image file as well as its entry.
        assertFalse(photo.getFile().exists());
        assertEquals(0, gallery.list.getChildCount());
        CloudTestCase.await(() -> savedPhotos(s) == 0);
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
        // The title field renames the photo as it is typed, with no confirm step.
        s.casa.ui.actionBarHost.titleEdit.setText("Kitchen");
        assertEquals("Kitchen", photo.name);
        s.bar("add");
        UnitEditPage picker = (UnitEditPage) s.page();
        // A tap on the unit's icon in the picker adds a control bound to that unit and returns to
        // the photo page.
        click(picker.adapter.getItems().get(0).icon);
        page = (PhotoEditPage) s.page();
        assertEquals(1, photo.controls.size());
        Control control = photo.controls.get(0);
        assertEquals(lamp, control.scene);

        // the new circle is selected: drag it, then pinch it
        ControlView circle = page.photoView.selection;
        RectF before = new RectF(control.bounds);
        // Down at (10, 10), moves to (60, 60) and (90, 90), up at (90, 90), 10 ms apart: enough
        // travel for the bounds to shift.
        circle.onTouch(circle.indicator, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        circle.onTouch(circle.indicator, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        circle.onTouch(circle.indicator, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 90, 90, 0));
        circle.onTouch(circle.indicator, MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 90, 90, 0));
        assertNotEquals(before.left, control.bounds.left, 0.001f);
        float width = control.bounds.width();
        // The begin call records the starting size; the scale call with 1.5 then gives a width 1.5
        // times the width measured before it.
        circle.onScaleBegin(scale(circle, 1f));
        circle.onScale(scale(circle, 1.5f));
        assertEquals(width * 1.5f, control.bounds.width(), 0.01f);

        // Trash removes the selected circle's control from the photo.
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
        // The lamp is set off first, so isOn afterwards proves the tap switched it.
        lamp.setValue(0);
        click(page.photoView.viewFor(lamp).indicator);
        assertTrue(lamp.isOn());
    }
}
