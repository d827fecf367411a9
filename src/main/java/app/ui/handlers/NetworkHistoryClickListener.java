/*
 * When a history snapshot is selected, shows an action menu titled with its hash and name that
 * offers to restore it or view it. Both actions get the same page and snapshot, and the menu is
 * anchored to the tapped view.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import h.a.i.h.b.a.sort.model.Snapshot;

public final class NetworkHistoryClickListener implements Snapshot.Callback {
    public final NetworkHistoryPage owner;

    public NetworkHistoryClickListener(NetworkHistoryPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onSelected(Snapshot history, View view) {
        ActionMenu menu = ActionMenu.create(Casa.instance, history.hash + ": " + history.name);
        menu.addItem(R.string.networkHistory_restoreRestore, new RestoreHistoryAction(owner, history));
        menu.addItem(R.string.networkHistory_restoreView, new HistoryClickListener(owner, history));
        menu.show(owner, "SelectNetworkAction", view);
    }

}
