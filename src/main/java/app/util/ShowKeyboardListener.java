/*
 * When a dialog appears, asks the input method manager to show the soft keyboard for the view that
 * has focus in the fragment's dialog. Any exception is logged and not rethrown, so showing the
 * dialog is not interrupted.
 */
package app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardListener implements DialogInterface.OnShowListener {

    public final CasaUtils.EditDialogFragment fragment;

    @Override
    public final void onShow(DialogInterface dialog) {
        CasaUtils.EditDialogFragment editDialogFragment = this.fragment;
        Dialog dialog2 = editDialogFragment.dialog;
        // If the fragment has no dialog yet, nothing is requested.
        if (dialog2 != null) {
            // "input_method" is Context.INPUT_METHOD_SERVICE, and flag 1 is
            // InputMethodManager.SHOW_IMPLICIT.
            try {
                ((InputMethodManager) editDialogFragment.context.getSystemService("input_method")).showSoftInput(dialog2.getCurrentFocus(), 1);
            } catch (Exception e) {
                CasaLog.error("showSoftInput: " + e.getMessage(), e);
            }
        }
    }


    public ShowKeyboardListener(CasaUtils.EditDialogFragment fragment) {

        this.fragment = fragment;
    }
}
