/*
 * Rebuilds the network history list and hands the rows to the page's adapter. The order is a
 * backup header, a create-backup row, the given backups and an info note, then a snapshot header,
 * the snapshots and a second note.
 */
package app.ui.handlers;

import veldenia.tridonic.R;

import app.list.adapter.RowAdapter;
import h.a.i.h.b.a.sort.model.LabeledItem;
import h.a.i.h.b.a.sort.model.NamedItem;
import h.a.i.h.b.a.sort.model.Snapshot;

import java.util.Collection;
import java.util.LinkedList;

public final class BackupListRunnable implements Runnable {

    public final NetworkHistoryPage screen;
    public final Collection backupItems;
    public final Collection snapshotItems;

    public BackupListRunnable(NetworkHistoryPage screen, Collection backupItems, Collection snapshotItems) {
        this.screen = screen;
        this.backupItems = backupItems;
        this.snapshotItems = snapshotItems;
    }

    @Override
    public final void run() {
        NetworkHistoryPage page = this.screen;
        Collection backups = this.backupItems;
        Collection snapshots = this.snapshotItems;
        // Skipped when the page is no longer added, because getString fails on a fragment that is
        // not attached.
        if (page.isAdded()) {
            RowAdapter listAdapter = page.listAdapter;
            LinkedList rows = new LinkedList<>();
            rows.add(new LabeledItem(page.getString(R.string.networkHistory_backup_header)));
            // The create row carries a CreateBackupAction bound to this same page.
            rows.add(new Snapshot(page.getString(R.string.networkHistory_createBackup), new CreateBackupAction(page)));
            rows.addAll(backups);
            rows.add(new NamedItem(page.getString(R.string.networkHistory_backupsInfo)));
            rows.add(new LabeledItem(page.getString(R.string.networkHistory_snapshot_header)));
            rows.addAll(snapshots);
            rows.add(new NamedItem(page.getString(R.string.networkHistory_snapshotInfo)));
            listAdapter.setItems(rows);
        }
    }
}
