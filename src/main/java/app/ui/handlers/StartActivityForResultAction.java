/*
 * StateCallback that starts the stored intent for a result from its page once the callback fires,
 * whatever the boolean says.
 */
package app.ui.handlers;

import android.content.Intent;

import app.ble.gateway.core.StateCallback;


public final class StartActivityForResultAction
implements StateCallback {
    public final BasePage fragment;
    public final Intent intent;
    public final int requestCode;

    public StartActivityForResultAction(BasePage basePage, Intent intent, int n) {
        this.fragment = basePage;
        this.intent = intent;
        this.requestCode = n;
    }

    @Override
    public final void onResult(boolean bl) {
        BasePage basePage = this.fragment;
        Intent intent = this.intent;
        // Only the low 16 bits are kept, as fragment request codes must fit there. For example,
        // 0x12345 becomes 0x2345.
        int n = this.requestCode & 0xFFFF;
        if (basePage.getHost() != null) {
            // The fragment starts it, so the result comes back to the page with the code.
            basePage.startActivityForResult(intent, n);
        } else {
            // A page that is detached from its host throws instead of starting the activity.
            throw new IllegalStateException("Fragment " + basePage + " not attached to Activity");
        }
    }
}
