package app.ui.handlers;

import app.dali.ResultCallback;

/**
 * Hands the whole number typed into a dialog's field (InputDialogClickListener's text) to a value
 * listener; a cancel or other text is ignored.
 */
public final class NumberDialogListener implements ResultCallback {
    public final ValueListener listener;

    public NumberDialogListener(ValueListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(boolean success, Object text) {
        try {
            if (success) {
                listener.onValueChanged(Integer.parseInt(((String) text).trim()));
            }
        } catch (NumberFormatException e) {
            // not a number: nothing changes
        }
    }
}
