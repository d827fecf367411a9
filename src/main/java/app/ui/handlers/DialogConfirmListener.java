/*
 * Turns a dialog button press into a confirmation request on the owner's page. A refusal dismisses
 * the owner at once, while a confirmation on a still-attached page dismisses it after about five
 * seconds.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.ui.model.ConfirmCallback;
import app.model.EventPoster;

public class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final DialogOwner owner;

    public DialogConfirmListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.page.requestConfirm(new ConfirmCallback() {
            @Override
            public void onResult(final boolean confirmed) {
                // The decision is moved onto the UI thread before anything touches the owner.
                owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (confirmed) {
                            // If the page is no longer attached when confirmation arrives, nothing
                            // is dismissed.
                            if (owner.page.isAttached()) {
                                // The delayed task runs twice: the first run, on the EventPoster
                                // handler, only sets posted and re-enters through runOnUiThread,
                                // so the dismiss in the second run happens on the UI thread.
                                EventPoster.handler.postDelayed(new Runnable() {
                                    public boolean posted;
                                    @Override
                                    public void run() {
                                        if (!posted) {
                                            posted = true;
                                            owner.getActivity().runOnUiThread(this);
                                            return;
                                        }
                                        owner.dismiss();

                                    }
                                }, 5000L);
                            }
                        } else {
                            owner.dismiss();
                        }
                    }
                });
            }
        });
    }
}
