/*
 * On a click, closes the tagged-device page with Utils.closePage. If the clicked view's tag is a
 * Network, it stores that network as the page's selectedNetwork and calls refreshSelection.
 */
package app.ui.handlers;

import android.view.View;

import app.model.Network;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class TaggedDeviceClickListener implements View.OnClickListener {
    public final TaggedDevicePage page;

    @Override
    public final void onClick(View view){
        TaggedDevicePage taggedPage = this.page;
        Objects.requireNonNull(taggedPage);
        Utils.closePage(Casa.T, taggedPage.parentPage, taggedPage);
        Object viewTag = view.getTag();
        // A view tagged with anything else only closes the page.
        if (viewTag instanceof Network){
            taggedPage.selectedNetwork = (Network)viewTag;
            taggedPage.refreshSelection();
        }
    }

    public TaggedDeviceClickListener(TaggedDevicePage taggedPage){ page = taggedPage; }
}
