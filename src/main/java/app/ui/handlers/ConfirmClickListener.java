package app.ui.handlers;

import android.content.DialogInterface;

import veldenia.ambi.ui.Casa;

import java.util.Objects;

/**
 * Starts a refresh of the page's targets from the confirmation dialog.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final TouchDispatcher fragment;
    public ConfirmClickListener(TouchDispatcher fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        TouchDispatcher fragment = this.fragment;
        Objects.requireNonNull(fragment);

        // The button in which is not checked; any button wired to this listener refreshes.
        for (TouchDispatcher target : fragment.getTargets()) {
            new RefreshCallback(target).onResult(true);
        }
    }
}
