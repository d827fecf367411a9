/*
 * Runnable that refreshes the gallery fragment with the stored item, passing true as the second
 * argument.
 */
package app.ui.handlers;

import app.model.PhotoGallery;

public final class ShowItemRunnable implements Runnable {
    public final GalleryFragment fragment;
    public final PhotoGallery item;

    public ShowItemRunnable(GalleryFragment fragment, PhotoGallery item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        fragment.refreshGallery(item, true);
    }
}
