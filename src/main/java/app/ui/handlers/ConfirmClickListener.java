/*
 * Starts a refresh of the page's targets when a dialog button is pressed. Which button was pressed
 * is not checked, and the result goes to a RefreshCallback bound to the same page.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final RefreshPage fragment;
    public ConfirmClickListener(RefreshPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        RefreshPage fragment = this.fragment;
        Objects.requireNonNull(fragment);

        Casa.instance.apiClient.refresh(fragment.targets, new RefreshCallback(fragment));
    }
}
