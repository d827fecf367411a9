/*
 * When a snapshot is selected, inflates the backup-description form, raises the keyboard for its
 * text field and shows the form in an OK/Cancel dialog for creating a network backup. OK hands the
 * host page and the field to BackupHistoryDialogListener, and Cancel uses ResetDialogListener's
 * shared instance.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.util.Utils;
import h.a.i.h.b.a.sort.model.Snapshot;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
* Shows the dialog for creating a network backup.
*/
public final class CreateBackupAction implements Snapshot.Callback {
  public final NetworkHistoryPage host;

  @Override
  public final void onSelected(Snapshot snapshot, View view) {
    NetworkHistoryPage host = this.host;
    LayoutInflater inflater = LayoutInflater.from(host.getContext());
    View contentView = inflater.inflate(R.layout.dialog_create_network_backup, null);
    EditText input = (EditText) contentView.findViewById(R.id.edit_backup_description);
    Utils.showKeyboard(Casa.instance, input);

    androidx.appcompat.app.AlertDialog.Builder builder = Utils.createDialog(
      Casa.instance,
      R.string.networkHistory_createBackup,
      null,
      R.string.networkHistory_createBackupInfo,
      null,
      R.string.btn_ok,
      new BackupHistoryDialogListener(host, input),
      R.string.btn_cancel,
      ResetDialogListener.INSTANCE);
    // The inflated form is set on the builder returned by createDialog, so it must come after that
    // call and before the dialog is shown.
    builder.setView(contentView);

    Utils.showDialog(Casa.instance, "createBackup", builder, true);
  }

  public CreateBackupAction(final NetworkHistoryPage host) {
    this.host = host;
  }
}
