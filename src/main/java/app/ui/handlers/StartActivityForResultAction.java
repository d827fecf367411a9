package app.ui.handlers;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;

import app.ble.gateway.core.StateCallback;

import java.util.Objects;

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
        // Only the low 16 bits are kept, for example 0x12345 becomes 0x2345.
        int n = this.requestCode & 0xFFFF;
        if (basePage.mHost != null) {
            FragmentManager fragmentManager = basePage.getParentFragmentManager();
            // With a registered launcher, the page's mWho and the code are queued before launch so
            // the result can be matched back. Otherwise the intent goes to the host context.
            if (fragmentManager.mStartActivityForResult != null) {
                fragmentManager.mLaunchedFragments.addLast(new FragmentManager.LaunchedFragmentInfo(basePage.mWho, n));
                fragmentManager.mStartActivityForResult.launch(intent);
            } else {
                FragmentHostCallback<?> host = fragmentManager.mHost;
                Objects.requireNonNull(host);
                if (n != -1) {
                    throw new IllegalStateException("Starting activity with a requestCode requires a FragmentActivity host");
                }
                Context context = host.mContext;
                context.startActivity(intent, null);
                return;
            }
        } else {
            throw new IllegalStateException("Fragment " + basePage + " not attached to Activity");
        }
    }
}
