/*
 * Shows the access entries of a site or a network as text rows, and invites users by e-mail.
 * setupViews draws the entries held so far and starts loadAccess. The cloud callback of loadAccess
 * posts a ResultDispatchTask with the result and the key to the UI thread, then posts a redraw.
 * showList redraws the rows from accessList. The add button opens a dialog with an e-mail field,
 * and its OK goes to EmailInviteListener together with this page and that field.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Network;
import app.model.Site;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of a site, or of a network, with their roles; a user is invited by e-mail.
 */
public class EmailInvitePage extends RowListPage {
    public Site site;
    public Network network;
    public final Casa gateway = Casa.instance;
    public List<AccessControl> accessList = new ArrayList<>();
    public StateCallback resultCallback;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createForm();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.site_invite);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
    }

    @Override
    public void setupViews() {
        // setupViews can run while the page has no view. In that case nothing is drawn or loaded.
        if (getView() == null) {
            return;
        }
        getView().setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        // The entries held so far are drawn first. loadAccess(null) then fetches them again with
        // no single entry to pick out.
        showList();
        loadAccess(null);
    }

    /**
     * Loads the users; ResultDispatchTask takes the list, and with a key the entry of that e-mail.
     */
    public final void loadAccess(String key) {
        // With a site set, the request is keyed by the site id and the network argument is null.
        // Without a site, the network is passed and the id is null. So exactly one of the two
        // selects the list.
        Casa.instance.cloudConnector.getAcls(site != null ? site.id : null, site != null ? null : network, new ResultCallback() {
            @Override
            public void onResult(ResultCode code, Object data) {
                // Both tasks go through runOnUiThread in this order. The dispatch task therefore
                // runs before showList redraws the rows.
                Casa.instance.runOnUiThread(new ResultDispatchTask(EmailInvitePage.this, code, data, key));
                Casa.instance.runOnUiThread(EmailInvitePage.this::showList);
            }
        });
    }

    public final void showList() {
        // A reload that answers while rows is null draws nothing. The entries show on the next
        // showList that finds rows.
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (AccessControl acl : accessList) {
            // Each entry becomes one text row: the name, then its role's text in brackets.
            addText(acl.name + " (" + AccessRole.describe(Casa.instance, acl.role) + ")", R.color.tableText);
        }
    }

    public void showEmptyState() {
        addText(Casa.instance.getText(R.string.site_noUsers), R.color.listtext);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() == "add") {
            EditText input = new EditText(Casa.instance);
            // This input type gives the keyboard an address layout. The text is left for the
            // dialog's OK listener to read.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The OK listener gets this page and the input field. It can read the address from the
            // field and report back to the page.
            AlertDialog.Builder builder = Utils.createDialog(Casa.instance, R.string.site_invite, null, R.string.site_inviteInfo, null, R.string.btn_ok, new EmailInviteListener(this, input), R.string.btn_cancel, null);
            builder.setView(input);
            Utils.showDialog(Casa.instance, "invite", builder, true);
        }
    }

    /**
     * The user with the e-mail got the user role: the list is loaded again and the user shown.
     */
    public void onRoleAdded(String email) {
        loadAccess(email);
    }

    public void showAccess(AccessControl acl) {
        // A one-off dialog showing a single entry's name and its role's text, under the invite
        // title.
        Utils.showDialog(Casa.instance, "access", Utils.createDialog(Casa.instance, R.string.site_invite, null, -1,
                acl.name + ": " + AccessRole.describe(Casa.instance, acl.role), R.string.btn_ok, null, -1, null), true);
    }

    public Casa getHostActivity() {
        // The cast throws ClassCastException if the page sits in another kind of activity. While
        // the page is detached, getActivity gives null, and the cast passes that null on.
        return (Casa) getActivity();
    }
}
