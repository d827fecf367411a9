package app.ui.handlers;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Network;
import app.model.Site;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of a site, or of a network, with their roles; a user is invited by e-mail.
 */
public class EmailInvitePage extends BasePage {
    public Site site;
    public Network network;
    public final Casa gateway = Casa.instance;
    public List<AccessControl> accessList = new ArrayList<>();
    public StateCallback resultCallback;
    public LinearLayout list;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.dp(Casa.instance, 16);
        list.setPadding(padding, padding, padding, padding);
        return list;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.site_invite);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
        return true;
    }

    @Override
    public void setupViews() {
        if (getView() == null) {
            return;
        }
        getView().setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        showList();
        loadAccess(null);
    }

    /**
     * Loads the users; ResultDispatchTask takes the list, and with a key the entry of that e-mail.
     */
    public final void loadAccess(String key) {
        Casa.instance.cloudConnector.getAcls(site != null ? site.id : null, site != null ? null : network, new ResultCallback() {
            @Override
            public void onResult(ResultCode code, Object data) {
                Casa.instance.runOnUiThread(new ResultDispatchTask(EmailInvitePage.this, code, data, key));
                Casa.instance.runOnUiThread(EmailInvitePage.this::showList);
            }
        });
    }

    public final void showList() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        for (AccessControl acl : accessList) {
            TextView item = new TextView(Casa.instance);
            item.setTextColor(Utils.getColor(Casa.instance, R.color.tableText));
            item.setText(acl.name + " (" + AccessRole.describe(Casa.instance, acl.role) + ")");
            list.addView(item);
        }
    }

    public void showEmptyState() {
        TextView empty = new TextView(Casa.instance);
        empty.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
        empty.setText(R.string.site_noUsers);
        list.addView(empty);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() == "add") {
            EditText input = new EditText(Casa.instance);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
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
        Utils.showDialog(Casa.instance, "access", Utils.createDialog(Casa.instance, R.string.site_invite, null, -1,
                acl.name + ": " + AccessRole.describe(Casa.instance, acl.role), R.string.btn_ok, null, -1, null), true);
    }

    public Casa getHostActivity() {
        return (Casa) getActivity();
    }
}
