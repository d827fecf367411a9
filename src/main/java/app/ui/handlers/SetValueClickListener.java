/*
 * Dialog click handler that reads the EditText, parses its text as a float and passes the number
 * to the ValueModel's setValue.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Objects;

public final class SetValueClickListener
implements DialogInterface.OnClickListener {
    public final ValueModel model;
    public final EditText input;

    public SetValueClickListener(ValueModel valueModel, EditText editText) {
        this.model = valueModel;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        ValueModel valueModel = this.model;
        EditText editText = this.input;
        // A null model throws before the text is read.
        Objects.requireNonNull(valueModel);
        String text = editText.getText().toString();
        try {
            // parseFloat trims surrounding whitespace and accepts forms such as "2.5" or "1e3".
            // Empty text throws and so changes nothing.
            valueModel.setValue(Float.parseFloat(text));
        }
        // input that is not a number is ignored
        catch (NumberFormatException numberFormatException) {}
    }
}
