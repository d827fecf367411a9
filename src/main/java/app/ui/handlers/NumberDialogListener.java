package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Hands the whole number typed into a dialog's field to a value listener; other text is ignored.
 */
public final class NumberDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final ValueListener listener;

    public NumberDialogListener(EditText input, ValueListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            listener.onValueChanged(Integer.parseInt(input.getText().toString().trim()));
        } catch (NumberFormatException e) {
            // not a number: nothing changes
        }
    }
}
