/*
 * A place's photo tied to a network, kept as a .png-named file under the domain's data directory,
 * with a path built from the network id and photoId, and cached as a Bitmap. getPhoto fills the
 * cache on first use, from a bundled drawable for uncustomized demo networks or from the file
 * otherwise, and returns a fallback when neither gives an image. savePhoto and setPhoto write the
 * file for non-demo networks, and deletePhoto removes it and drops this object from the network's
 * photo list.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Objects;

public class PlacePhoto {
    public Network network;
    public int photoId = 0;
    public String placeName;
    public Bitmap photo;
    public final Casa casa;
    /**
     * Guards creation of the shared notFoundImage across threads.
     */
    public static final Object lock = new Object();
    public static Bitmap notFoundImage;

    public PlacePhoto(Network n, int photoId, String placeName) {
        network = n;
        casa = n.domain.casa;
        this.photoId = photoId;
        this.placeName = placeName;
    }

    public PlacePhoto(Network n) {
        network = n;
        casa = n.domain.casa;
    }

    public boolean hasImage() {
        // A photoId of 0 means no image, whether or not a file exists.
        return 0 != this.photoId && getFile().exists();
    }

    public final File getFile() {
        return new File(network.domain.getDataDir(),
                LogMessages.appendIntString(
                        LogMessages.newBuilder("place").append(network != null ? network.id : 0)
                                .append("/img"),
                        photoId, ".png"));
    }

    public Bitmap getPlaceholder() {
        synchronized (lock) {
            if (null == notFoundImage) {
                // Decoded once and shared by all instances.
                notFoundImage = BitmapFactory.decodeResource(casa.getResources(), R.drawable.image_not_found);
            }
        }
        Bitmap bm = notFoundImage;
        return this.getPhoto(bm);
    }

    public Bitmap getPhoto(Bitmap fallbackCompass) {
        // Uncustomized demo networks use the bundled drawable; once an image is cached, later
        // calls return it directly.
        if (this.photo == null && network != null && network.isDemo() && !network.demoCustomized) {
            photo = buildPhoto(placeName, casa);
        } else if (this.photo == null) {
            byte[] imagePath = loadBytes();
            if (imagePath != null) {
                // A failed decode leaves photo null, so the fallback is returned and the next call
                // reads the file again.
                this.photo = BitmapFactory.decodeByteArray(imagePath, 0, imagePath.length);
            }
        }
        if (this.photo != null) return this.photo;
        return fallbackCompass;
    }

    private static Bitmap buildPhoto(String name, Casa context) {
        // The resource name is demo_room followed by the place name; getIdentifier returns 0 when
        // no such drawable exists.
        int resourceId = context.getResources().getIdentifier("demo_room" + name, "drawable", "veldenia.tridonic");
        CasaLog.info("buildPhoto " + name + " id=" + resourceId);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Half the screen density scales the decoded bitmap down, e.g. a 480 dpi screen decodes at
        // 240.
        opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi / 2;
        opt.inDither = false;

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resourceId, opt);
        if (bmp != null) {
            LogMessages.logBuilderInt(
                    LogMessages.newBuilder(" demo photo: ").append(bmp.getWidth())
                            .append(" x ").append(bmp.getHeight()).append(" den="),
                    context.getResources().getDisplayMetrics().densityDpi);
        }
        return bmp;
    }

    public byte[] loadBytes() {
        return Utils.readFile(getFile());
    }

    public void deletePhoto() {
        if (network != null && !network.isDemo()) {
            // In a read-only domain the file is kept, but the object is still removed from the
            // network's list.
            if (!casa.domain.readOnly && !getFile().delete()) {
                CasaLog.info(this + " remove: failed to delete file " + getFile());
            }
            Network owner = network;
            synchronized (owner.photos) {
                owner.photos.remove(this);
            }
        }
    }

    public void savePhoto(byte[] data) {
        // The cache is cleared even when nothing is written, so the next getPhoto loads the image
        // again.
        this.photo = null; // remove existing image as the image is changing

        if (data != null && data.length > 0 && network != null && !network.isDemo()) {
            casa.domain.writeFile(data, getFile());
        }
    }

    public void setDemoName(String name) {
        if (!Objects.equals(name, this.placeName)) {
            placeName = name;
        }
    }

    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        if (network != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compressed as JPEG at quality 66; for demo networks the bitmap is cached but nothing
            // is written.
            photo.compress(Bitmap.CompressFormat.JPEG, 66, bytes);

            if (!network.isDemo()) {
                casa.domain.writeFile(bytes.toByteArray(), getFile());
            }
        }
    }
}
