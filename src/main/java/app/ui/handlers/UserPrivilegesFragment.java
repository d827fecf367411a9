/*
 * Shows the current user's site and network access entries as two lists, each with its own empty
 * message, and lets a long press delete an entry's role through the cloud connector. setupViews
 * takes the user from Casa.instance.domain and fills both lists through populateList. onLongClick
 * stores the pressed entry in selectedAcl and opens an action menu, and the delete branch of
 * onClick reads that entry, so a long press must come first. refresh shows a help dialog rather
 * than reloading data.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.callback.DeleteNetworkRoleRequest;
import app.cloud.callback.ResultCode;
import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Network;
import app.model.Site;
import app.model.UserAccount;
import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.help.view.HelpDialogFragment;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * UserPrivilegesFragment is the list of user sites and networks their access roles.
 */
public class UserPrivilegesFragment extends BasePage implements Refreshable, View.OnLongClickListener {

    /**
     * Entry picked by the last long press and read by the delete branch of onClick; it is null
     * before any long press and again after onDestroyView.
     */
    public AccessControl selectedAcl;
    /**
     * Set by setupViews; its id is the account passed when a site entry is deleted.
     */
    public UserAccount user;

    /**
     * When the superclass returns false, the action bar is left untouched; otherwise it is
     * cleared, titled and given a back button tagged "back", which onClick handles.
     */
    @Override
    public boolean setupDialogButtons(boolean onShow) {
        boolean initial = super.setupDialogButtons(onShow);
        if (!initial)
            return false;

        ActionBarHost actionBarHost = getActionBarHost();
        if (actionBarHost != null) {
            actionBarHost.clear(false, this);
            actionBarHost.setTitle(R.string.user_privileges);
            actionBarHost.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);

        }
        return true;
    }

    /**
     * Requires that the child just before list in its parent is the list's header. The header and
     * list show only when aclList has entries, and the message shows otherwise. Old rows are
     * removed first, so repeated calls do not stack duplicates.
     */
    public final void populateList(final ViewGroup list, TextView message, final Collection<AccessControl> aclList) {
        boolean visible = !aclList.isEmpty();

        ViewGroup header = (ViewGroup) list.getParent();
        header.getChildAt(header.indexOfChild(list) - 1).setVisibility(visible ? View.VISIBLE : View.GONE);
        list.setVisibility(visible ? View.VISIBLE : View.GONE);

        message.setVisibility(visible ? View.GONE : View.VISIBLE);
        list.removeAllViews();

        if (!visible)
            return;

        for (AccessControl acl : aclList) {
            final View view = Casa.instance.getLayoutInflater().inflate(R.layout.network_item, null);
            final View activity = view.findViewById(R.id.network_item_activity);
            activity.setVisibility(View.GONE);

            // The tag carries the entry to onLongClick, which ignores views without an
            // AccessControl tag.
            view.setTag(acl);
            view.setLongClickable(true);
            view.setOnLongClickListener(this);

            final ImageView icon = view.findViewById(R.id.network_item_icon);
            // An entry without an extension gets no icon bitmap.
            icon.setImageBitmap(acl.extension != null ? acl.extension.getBitmap() : null);
            Casa.instance.ui.applyStyle(icon, true, false);
            ((TextView) view.findViewById(R.id.network_item_label)).setText(acl.name);
            ((TextView) view.findViewById(R.id.network_item_detail)).setText(AccessRole.describe(Casa.instance, acl.role));
            list.addView(view);
        }
    }

    /**
     * Fills the site and network lists with the current user's access entries.
     */
    @Override
    public void setupViews() {
        user = Casa.instance.domain.user;
        View view = getView();
        // With no view or no user, nothing is filled and the lists keep whatever they showed
        // before.
        if (view == null || user == null)
            return;

        TextView sitesEmpty = (TextView) view.findViewById(R.id.user_privileges_sites_empty);
        TextView networksEmpty = (TextView) view.findViewById(R.id.user_privileges_networks_empty);
        ViewGroup sites = (ViewGroup) view.findViewById(R.id.user_privileges_sites);
        ViewGroup networks = (ViewGroup) view.findViewById(R.id.user_privileges_networks);

        Collection<AccessControl> sitesList = user.getSites();
        Collection<AccessControl> networksList = new ArrayList<>(user.networks);

        populateList(sites, sitesEmpty, sitesList);
        populateList(networks, networksEmpty, networksList);

        // A hidden empty message means network rows are shown; in that case a spacer is appended
        // to the page's first child, once.
        if (networksEmpty.getVisibility() == View.GONE) {
            ViewGroup page = (ViewGroup) view;
            ViewGroup list = (ViewGroup) page.getChildAt(0);
            if (list.findViewWithTag("spacer") == null) {
                View spacer = Utils.newSpacer(Casa.instance);
                spacer.setTag("spacer");
                list.addView(spacer);
            }
        }
    }

    /**
     * App core: Called when a view has been clicked.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        View page = getView();
        Utils.hideKeyboard(page, Casa.instance, parentPage);

        // The back button returns to parentPage.
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);

        } else if (view.getId() == R.string.btn_delete) {
            // A delete only acts on an entry chosen by an earlier long press.
            if (selectedAcl == null)
                return;

            final Object owner = selectedAcl.extension;
            // The failure message is picked by owner type: a Site gives site_acl_delete_failed, a
            // Network gives network_acl_delete_failed, and anything else gives -1, for which
            // neither branch below sends a request.
            int failedId = owner instanceof Site ? R.string.site_acl_delete_failed : owner instanceof Network ? R.string.network_acl_delete_failed : -1;

            final DeleteResultCallback handler = new DeleteResultCallback(this, failedId);
            if (owner instanceof Site) {
                Casa.instance.cloudConnector.deleteSiteAcl(selectedAcl, user.id, null, handler);

            } else if (owner instanceof Network) {
                CloudConnector connector = Casa.instance.cloudConnector;
                // Without a signed-in user on the connector's domain, the handler gets
                // ResultFailed at once and no request is queued.
                if (selectedAcl != null && connector.domain.user != null) {
                    connector.checkConnection(new DeleteNetworkRoleRequest(connector, selectedAcl, handler));
                } else {
                    handler.onResult(ResultCode.ResultFailed, null);
                }
            }
        }
    }

    /**
     * App core: Called when the view is long clicked.
     */
    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        // Returning false leaves long presses on untagged views, such as the spacer, unconsumed.
        if (!(tag instanceof AccessControl))
            return false;

        selectedAcl = (AccessControl) v.getTag();

        ActionMenu fragment = ActionMenu.create(Casa.instance);
        // The delete item has this fragment as its listener, and onClick picks out the delete by
        // comparing the view id with R.string.btn_delete.
        fragment.addItem(R.string.btn_delete, this);
        fragment.show(this, "Acl", v);
        return true;
    }

    /**
     * Shows the help dialog of this page.
     */
    @Override
    public void refresh() {
        // The dialog is built against parentPage and lists three icon entries: sites, networks and
        // deleting.
        HelpDialogFragment.Builder dlg = HelpDialogFragment.Builder.create(Casa.instance, parentPage);

        dlg.addIconHelp(R.drawable.icon_sites, R.string.help_user_privileges_sites, null);
        dlg.addIconHelp(R.drawable.icon_network, R.string.help_user_privileges_networks, null);
        dlg.addIconHelp(android.R.drawable.ic_delete, R.string.help_user_privileges_delete_android, null);
        dlg.show(Casa.instance.getHelpManager(), "UserPrivilegesPageHelp");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.user_privileges_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the selection keeps a later delete from acting on an entry picked in a
        // destroyed view.
        selectedAcl = null;
    }

    @Override
    public String toString() {
        // The user appears in log lines such as the one in createView.
        return super.toString() + "{user=" + user + "} ";
    }
}
