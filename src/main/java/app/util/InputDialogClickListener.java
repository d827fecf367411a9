/*
 * Dialog button listener that reports the text typed into an EditText to a ResultCallback. The
 * positive button sends true with the text, and any other button sends false with null. When the
 * callback is null, nothing is reported.
 */
package app.util;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dali.ResultCallback;

public final class InputDialogClickListener implements DialogInterface.OnClickListener {


    public final EditText editText;
    public final ResultCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        EditText editText = this.editText;
        ResultCallback callback = this.callback;
        // -1 is DialogInterface.BUTTON_POSITIVE. The negative and neutral buttons both take the
        // cancel branch.
        if (which == -1) {
            String inputText = editText.getText().toString();
            if (callback != null) {
                callback.onResult(true, inputText);
            }
        } else if (callback != null) {
            //return canceled result
            callback.onResult(false, null);
        }
    }


    public InputDialogClickListener(EditText editText, ResultCallback resultCallback) {

        this.editText = editText;

        this.callback = resultCallback;
    }
}
