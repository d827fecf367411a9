/*
 * Dialog button handler that passes the EditText's current text to the connector's handleInput
 * with 2 and true, then notifies the connector's listener. The text is read when the button is
 * clicked, not when the listener is built.
 */
package app.cloud.callback;

import android.content.DialogInterface;
import android.widget.EditText;

import veldenia.ambi.gateway.cloud.CloudConnector;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final CloudConnector connector;
    public final EditText input;

    public ConfirmClickListener(CloudConnector connector, EditText editText) {
        this.connector = connector;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int whichButton) {
        this.connector.handleInput(2, this.input.getText().toString(), true);
        this.connector.listener.onInputHandled();
    }
}
