/*
 * Checks that a photo's image is written to and read from its own file, and that a gallery with
 * its placed controls survives a JSON round trip of the network. After reloading, references
 * resolve to the loaded network's own photo and unit objects. It also checks that detach takes a
 * control out of its gallery and that deletePhoto removes the file.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @Test
    public void photosAndTheirControlsAreSavedAndLoaded() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        Unit unit = ModelFixture.unit(network, 4, ModelFixture.lamp(domain));
        PlacePhoto photo = new PlacePhoto(network, 12, "Kitchen");
        byte[] image = {1, 2, 3};
        photo.savePhoto(image);
        // The path is built from the network id ("n1") and the photo id (12) under the domain's
        // data directory.
        assertEquals(new File(domain.getDataDir(), "placen1/img12.png"), photo.getFile());
        assertArrayEquals(image, photo.loadBytes());
        network.photos.add(photo);
        PhotoGallery gallery = new PhotoGallery(network);
        gallery.selection = photo;
        Control control = new Control(network);
        control.group = gallery;
        control.scene = unit;
        control.setBounds(new RectF(0.1f, 0.2f, 0.3f, 0.5f));
        gallery.controls.add(control);
        network.galleries.add(gallery);
        network.save();

        Network loaded = new Network(domain);
        // The reloaded copy comes from toJson and loadJson, not from the file saved just before.
        loaded.loadJson(network.toJson());
        PhotoGallery gallery2 = loaded.galleries.get(0);
        // The gallery was never given a name, and it loads as "Photo".
        assertEquals("Photo", gallery2.name);
        // The selection is linked to the reloaded photo object, not to a new or separate one.
        assertSame(loaded.photos.get(0), gallery2.selection);
        Control control2 = gallery2.controls.get(0);
        assertSame(loaded.getUnit(4), control2.scene);
        // The right and bottom edges of the bounds survive serialisation, within float tolerance.
        assertEquals(0.3f, control2.bounds.right, 0.0001f);
        assertEquals(0.5f, control2.bounds.bottom, 0.0001f);

        // Detaching works through the control's group, which is the gallery set above.
        control.detach();
        assertFalse(gallery.controls.contains(control));
        photo.deletePhoto();
        assertFalse(photo.getFile().exists());
    }
}
