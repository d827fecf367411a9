/*
 * Builds a scrollable column of settings entries and dispatches taps on them by their tag string.
 * createView makes a ScrollView holding a single vertical LinearLayout. setupViews finds that
 * layout as the scroller's first child, clears it and adds one text row plus a divider for each
 * entry. It leaves out network setup while no network is bound and privileges while the domain has
 * no user. onClick either opens a page through show, or first waits on an access request, a
 * connection check or a dialog and continues in a callback object given this page.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.AccessRole;
import app.model.Network;
import app.model.Site;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The settings entries: the shown network's setup, the account, sites and privileges, feedback,
 * diagnostics, about and the reset of the app.
 */
public class MoreFragment extends BasePage {
    public Network network;
    public Site site;

    /**
     * Either value may be null. A null network hides the setup entry on the next setupViews, and
     * the feedback page then receives null as its network.
     */
    public void bind(Network network, Site site) {
        this.network = network;
        this.site = site;
    }

    /**
     * Shows or hides a settings row; a hidden row takes no room.
     */
    public static void setItemVisible(View item, boolean visible, int height) {
        item.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scroller holds exactly one child, and setupViews depends on getChildAt(0) being this
        // list.
        ScrollView scroller = new ScrollView(Casa.instance);
        LinearLayout list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(list);
        return scroller;
    }

    @Override
    public void setupViews() {
        // getView returns null before createView has run and after the view is gone, so there is
        // nothing to fill.
        ViewGroup root = (ViewGroup) getView();
        if (root == null) {
            return;
        }
        root.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        LinearLayout list = (LinearLayout) root.getChildAt(0);
        // The list is rebuilt from scratch on every call, so repeated setups never duplicate
        // entries and the conditional entries follow the current network and user.
        list.removeAllViews();
        if (network != null) {
            addItem(list, R.string.more_network_setup, R.drawable.icon_network, "setup");
        }
        addItem(list, R.string.more_account, R.drawable.icon_account, "account");
        addItem(list, R.string.sites_title, R.drawable.icon_sites, "sites");
        if (Casa.instance.domain.user != null) {
            addItem(list, R.string.user_privileges, R.drawable.icon_admin, "privileges");
        }
        addItem(list, R.string.more_feedback, R.drawable.icon_settings, "feedback");
        addItem(list, R.string.more_diagnostics, R.drawable.icon_settings, "diagnostics");
        addItem(list, R.string.about_title, R.drawable.icon_help, "about");
        addItem(list, R.string.more_resetApp, R.drawable.icon_delete, "reset");
    }

    /**
     * Each entry is a 56dp-tall full-width row with 16dp start padding and its icon at the start.
     * The tag string is the only thing onClick uses to tell entries apart. A divider follows every
     * entry, including the last one.
     */
    public final void addItem(LinearLayout list, int text, int icon, String tag) {
        TextView item = new TextView(Casa.instance);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp(Casa.instance, 56)));
        item.setGravity(android.view.Gravity.CENTER_VERTICAL);
        item.setPadding(Utils.dp(Casa.instance, 16), 0, 0, 0);
        item.setCompoundDrawablePadding(Utils.dp(Casa.instance, 16));
        item.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.getDrawable(Casa.instance, icon), null, null, null);
        item.setTextColor(Utils.getColor(Casa.instance, R.color.tableText));
        item.setBackgroundColor(Utils.getColor(Casa.instance, R.color.white));
        item.setText(text);
        item.setTag(tag);
        item.setOnClickListener(this);
        Casa.instance.ui.applyStyle(item, false, false);
        list.addView(item);
        list.addView(Utils.newDivider(Casa.instance));
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        CasaLog.info(this + " onClick " + tag);
        // The setup entry exists only when network was non-null at the last setupViews, so network
        // is set whenever this branch runs.
        if ("setup".equals(tag)) {
            // The setup opens once the user holds the admin role of the network.
            network.requestAccess(false, AccessRole.RoleAdmin, 0, new NetworkSetupCallback(this), false);
        } else if ("account".equals(tag)) {
            show(AccountPage.class, "AccountPage");
        } else if ("sites".equals(tag)) {
            show(SiteListPage.class, "SiteListPage");
        } else if ("privileges".equals(tag)) {
            show(UserPrivilegesFragment.class, "UserPrivilegesPage");
        } else if ("feedback".equals(tag)) {
            // show returns the page after it has been handed to UI.showPage, so the network is set
            // on a page that is already shown.
            FeedbackPage page = (FeedbackPage) show(FeedbackPage.class, "FeedbackPage");
            page.network = network;
        } else if ("diagnostics".equals(tag)) {
            // The field takes digits only. One listener object is registered for both the cancel
            // and the OK button, and it is given the field so it can read what was typed.
            EditText input = new EditText(Casa.instance);
            input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            DiagnosticIdDialogListener listener = new DiagnosticIdDialogListener(this, input);
            AlertDialog.Builder builder = Utils.createDialog(Casa.instance, R.string.more_diagnostics, null, R.string.diagnostics_enterId, null, -1, null, R.string.btn_cancel, listener);
            // OK is added as the neutral button after the dialog has been built with only a cancel
            // button.
            builder.setNeutralButton(R.string.btn_ok, listener);
            builder.setView(input);
            Utils.showDialog(Casa.instance, "diagnosticId", builder, true);
        } else if ("about".equals(tag)) {
            // The about screen waits for a cloud connection check, and AboutListener carries on
            // with the result.
            Casa.instance.cloudConnector.checkConnection(new AboutListener(this));
        } else if ("reset".equals(tag)) {
            // The reset goes ahead only through the yes button; no has a null listener and just
            // closes the dialog.
            Utils.showDialog(Casa.instance, "resetApp", R.string.msg_reallyResetApp, R.string.btn_yes, new ResetAppClickListener(this), R.string.btn_no, null);
        }
    }

    /**
     * On a tablet the page opens beside this one, on a phone over it.
     */
    public final BasePage show(Class<? extends BasePage> pageClass, String tag) {
        boolean tablet = Casa.instance.isTablet();
        // On a tablet this page becomes the new page's parent; on a phone the page gets no parent.
        // The flag passed to showPage is the opposite of tablet.
        BasePage page = BasePage.createPage(pageClass.getName(), tablet ? this : null, null, null);
        UI.showPage(page, tag, !tablet, true);
        return page;
    }

    /**
     * Called when the network setup could not be opened.
     */
    public void cancelSetup() {
        CasaLog.info(this + " setup cancelled");
    }

    /**
     * Closes this page's popup, if one is shown.
     */
    public void close() {
        Utils.dismissPopup(Casa.instance, popup, this);
    }

    /**
     * A diagnostic entry loaded by its id: its text is shown.
     */
    public void showDiagnostic(Object entry) {
        // String.valueOf shows the entry's toString text, or the word null for a null entry, in a
        // dialog with OK as its only button.
        Utils.showDialog(Casa.instance, "diagnostic", Utils.createDialog(Casa.instance, R.string.more_diagnostics, null, -1, String.valueOf(entry), R.string.btn_ok, null, -1, null), true);
    }
}
