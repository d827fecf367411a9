/*
 * Handles a confirm dialog click for the name page: whichever button was pressed, it reads the
 * page's checkbox at that moment and passes it to saveName together with the enabled flag, name
 * and key captured when the listener was built.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final NamePage   owner;
    public final boolean    enabled;
    public final String     name;
    public final String     key;

    @Override // DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        NamePage    owner   = this.owner;
        boolean     enabled = this.enabled;
        String      name    = this.name;
        String      key     = this.key;

        // The checkbox is read at click time, not at construction, so a change made while the
        // dialog was open is honoured.
        boolean checked = owner.checkBox.isChecked();
        owner.saveName(enabled, checked, name, key);

    }

    public ConfirmClickListener2(NamePage owner, boolean enabled, String name, String key) {
        this.owner   = owner;
        this.enabled = enabled;
        this.name    = name;
        this.key     = key;
    }

}
