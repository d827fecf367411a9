/*
 * Decides whether the soft keyboard opened or closed by comparing a new height, passed in as
 * threshold, with the listener's last recorded height plus or minus its tolerance. It tells the
 * activity's controller about the change, and on close it also sends an editor action. The new
 * height is then stored for the next comparison.
 */
package app.util;

import android.widget.TextView;

import veldenia.ambi.ui.Casa;

public final class KeyboardVisibilityCheck implements Runnable {

    public final CasaUtils.LayoutChangeListener layoutListener;
    public final int threshold;
    public final Casa activity;
    public final TextView.OnEditorActionListener editorActionListener;

    @Override
    public final void run() {
        CasaUtils.LayoutChangeListener layoutChangeListener = this.layoutListener;
        int i = this.threshold;
        Casa casa = this.activity;
        TextView.OnEditorActionListener onEditorActionListener = this.editorActionListener;
        int i2 = layoutChangeListener.previousHeight;
        // On the first measurement, or when no positive height has been stored yet, nothing is
        // reported and the height is only recorded.
        if (i2 > 0) {
            int i3 = i2 - layoutChangeListener.tolerance;
            int i4 = layoutChangeListener.tolerance;
            // For example, with a previous height of 1000 and a tolerance of 100, a new height of
            // 800 is below 900, so the keyboard counts as shown. A new height of 1200 is above
            // 1100, so it counts as hidden. A new height from 900 to 1100 reports nothing.
            if (i3 > i) {
                casa.controller.onKeyboardShown();
            } else if (i2 + i4 < i) {
                casa.controller.onKeyboardHidden();
                if (onEditorActionListener != null) {
                    // Action 6 is EditorInfo.IME_ACTION_DONE. The TextView and KeyEvent are both
                    // null, so the listener must accept null arguments.
                    onEditorActionListener.onEditorAction(null, 6, null);
                }
            }
        }
        // This runs on every call, including the first, so each check compares against the most
        // recent height.
        layoutChangeListener.previousHeight = i;
    }


    public KeyboardVisibilityCheck(CasaUtils.LayoutChangeListener layoutListener, int threshold, Casa activity, TextView.OnEditorActionListener editorActionListener) {

        this.layoutListener = layoutListener;

        this.threshold = threshold;

        this.activity = activity;

        this.editorActionListener = editorActionListener;
    }
}
