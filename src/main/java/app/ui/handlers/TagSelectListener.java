/*
 * Handles a click on a mode choice. It reads the NetworkMode from the clicked view's tag and
 * navigates back to the parent page. When the mode differs from the refresh page's mode, it stores
 * it there, flags the change, updates the label and refreshes. Picking the current mode again only
 * navigates back.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;

import java.util.Objects;

import app.model.NetworkMode;
import app.util.Utils;

public final class TagSelectListener implements View.OnClickListener {
    public final TagSelectPage owner;

    public TagSelectListener(TagSelectPage controller) {
        this.owner = controller;
    }

    @Override
    public final void onClick(View view) {
        TagSelectPage owner = this.owner;
        Objects.requireNonNull(owner);
        NetworkMode mode = (NetworkMode) view.getTag();
        Utils.navigate(Casa.instance, owner.parentPage, owner);
        NetworkModePage filter = owner.refreshPage;
        if (mode != filter.mode) {
            filter.mode = mode;
            filter.modeChanged = true;
            filter.modeLabel.setText(NetworkModePage.describeMode(Casa.instance, mode));
            filter.refresh();
        }
    }
}
