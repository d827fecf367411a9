/*
 * Applies the configured bottom padding to a view. For the Occhio variant in landscape, it also
 * shifts the view sideways.
 */
package app.ui.handlers;

import android.view.View;

import app.model.VariantRegistry;
import veldenia.ambi.ui.Casa;

public final class PaddingLayoutRunnable implements Runnable {
    public final LayoutConfig config;
    public final View view;

    public PaddingLayoutRunnable(LayoutConfig config, View view) {
        this.config = config;
        this.view = view;
    }

    @Override
    public final void run() {
        view.setPadding(0, 0, 0, config.bottomPadding);
        if (Casa.app.poster.hasVariant(VariantRegistry.VariantKey.Occhio)) {
            var metrics = Casa.app.getResources().getDisplayMetrics();
            if (metrics.widthPixels > metrics.heightPixels) {
                // The view width cancels out, leaving (heightPixels - widthPixels) / 2. A 1920 x
                // 1080 landscape screen gives -420, so the view moves 420 px left.
                float diff = (metrics.heightPixels - view.getWidth()) / 2.0f
                        - (metrics.widthPixels - view.getWidth()) / 2.0f;
                view.setTranslationX(diff);
            }
        }
    }
}
