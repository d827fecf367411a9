/*
 * Logs each result code it receives, and for codes 3 and 1 only calls the stored editor-action
 * listener with a null view, action 0 and a null key event.
 */
package veldenia.tridonic.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.TextView;

import app.util.CasaLog;

public final class Utils$2 extends ResultReceiver {
    final TextView.OnEditorActionListener listener;

    public Utils$2(Handler handler, TextView.OnEditorActionListener onEditorActionListener) {
        super(handler);
        this.listener = onEditorActionListener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        CasaLog.info("result of hiding " + resultCode);
        if (resultCode != 3 && resultCode != 1) {
            return;
        }
        if (this.listener != null) {
            this.listener.onEditorAction(null, 0, null);
        }
    }
}
