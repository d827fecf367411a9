package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.widget.history.History;

public final class NetworkHistoryClickListener implements History.Callback {
    public final NetworkHistoryPage owner;

    public NetworkHistoryClickListener(NetworkHistoryPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onSelected(History history, View view) {
        // Opens a menu anchored to the tapped view, titled with the entry's title and timestamp.
        // It offers restore or view for that history entry.
        ActionMenu menu = ActionMenu.create(Casa.instance, history.title + ": " + history.timestamp);
        menu.addItem(R.string.networkHistory_restoreRestore, new RestoreHistoryAction(owner, history));
        menu.addItem(R.string.networkHistory_restoreView, new ViewHistoryAction(owner, history));
        menu.show(owner, "SelectNetworkAction", view);
    }

}
