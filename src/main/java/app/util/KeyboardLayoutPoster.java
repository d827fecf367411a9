/*
 * Runnable that moves the keyboard check onto the UI thread. Each run creates a
 * KeyboardVisibilityCheck with the same listener, value, activity and editor listener, and hands
 * it to runOnUiThread. That call runs it at once when already on the UI thread and otherwise
 * queues it.
 */
package app.util;

import android.widget.TextView;

import veldenia.ambi.ui.Casa;

public final class KeyboardLayoutPoster implements Runnable {


    public final CasaUtils.LayoutChangeListener layoutListener;
    public final Casa activity;
    public final int threshold;
    public final TextView.OnEditorActionListener editorActionListener;

    @Override
    public final void run() {
        CasaUtils.LayoutChangeListener layoutChangeListener = this.layoutListener;
        Casa casa = this.activity;
        casa.runOnUiThread(new KeyboardVisibilityCheck(layoutChangeListener, this.threshold, casa, this.editorActionListener));
    }


    public KeyboardLayoutPoster(CasaUtils.LayoutChangeListener layoutListener, Casa activity, int threshold, TextView.OnEditorActionListener editorActionListener) {

        this.layoutListener = layoutListener;

        this.activity = activity;

        this.threshold = threshold;

        this.editorActionListener = editorActionListener;
    }

}
