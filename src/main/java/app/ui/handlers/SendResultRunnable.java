/*
 * Ends the page's send. On ResultOk it calls Utils.navigate with the page and its parent; on any
 * other result it shows a long send-failed toast.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.cloud.callback.ResultCode;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class SendResultRunnable implements Runnable {

	public final FeedbackPage page;

	public final ResultCode result;

	public SendResultRunnable(FeedbackPage page, ResultCode result) {
		this.page = page;
		this.result = result;
	}

	@Override
	public final void run() {
		page.finishSend();

		if (result == ResultCode.ResultOk) {
			Utils.navigate(Casa.instance, page.parentPage, page);
		} else {
			Toast.makeText(Casa.instance, R.string.feedback_sendFailed, Toast.LENGTH_LONG).show();
		}
	}
}
