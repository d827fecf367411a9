/*
 * Creates or edits a site and links to its sub-pages. bindUser sets the site, and with no site the
 * page creates a new one. setupViews builds the name and address fields, plus three buttons for an
 * existing site whose view ids are their string resources. Done copies the trimmed fields into the
 * site and sends a modify or create to the cloud. A success refreshes and returns to the parent
 * page, and a failure shows a message.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.Site;
import app.model.UserAccount;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * One site: a new one is named and created; an existing one shows its networks, can be renamed,
 * its users invited, or be deleted.
 */
public class SitePage extends RowListPage {
    public UserAccount user;
    public Site site;
    public EditText nameField;
    public EditText addressField;

    public void bindUser(UserAccount user, Site site) {
        this.user = user;
        this.site = site;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createForm();
    }

    @Override
    public CharSequence getTitle() {
        // A new site has no name yet, so its title is the create label; an existing site with no
        // name gets an empty title.
        return site != null ? Utils.emptyIfNull(site.siteName) : Utils.getString(Casa.instance, R.string.sites_create);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        super.addButtons(bar);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
    }

    @Override
    public void setupViews() {
        // Stops when clearRows reports false, so the fields are then not built.
        if (!clearRows()) {
            return;
        }
        nameField = new EditText(Casa.instance);
        nameField.setHint(R.string.site_name);
        rows.addView(nameField);
        addressField = new EditText(Casa.instance);
        addressField.setHint(R.string.site_address);
        rows.addView(addressField);
        if (site != null) {
            nameField.setText(site.siteName);
            addressField.setText(site.address);
            addButton(R.string.site_networksTitle);
            addButton(R.string.site_invite);
            addButton(R.string.btn_delete);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getTag() == "done") {
            // An existing site is edited in place; a new one is made for the activity's domain.
            Site edited = site != null ? site : new Site(Casa.instance.domain);
            edited.siteName = nameField.getText().toString().trim();
            edited.address = addressField.getText().toString().trim();
            ResultCallback done = new ResultCallback() {
                @Override
                public void onResult(ResultCode code, Object result) {
                    if (code == ResultCode.ResultOk) {
                        // The refresh and the navigation go through runOnUiThread, so they happen
                        // on the UI thread whichever thread delivers the result.
                        Casa.instance.runOnUiThread(() -> {
                            Casa.instance.refresh();
                            Utils.navigate(Casa.instance, parentPage, SitePage.this);
                        });
                    } else {
                        showMessage(R.string.site_save_failed);
                    }
                }
            };
            if (site != null) {
                Casa.instance.cloudConnector.modifySite(edited, done);
            } else {
                Casa.instance.cloudConnector.createSite(edited, done);
            }
        } else if (view.getId() == R.string.site_networksTitle) {
            // The networks and invite buttons each open their page with this page as parent and
            // hand it the site.
            BasePage page = BasePage.createPage(NetworkListPage.class.getName(), this, null, null);
            UI.showPage(page, "NetworkListPage", true, true);
            ((NetworkListPage) page).site = site;
        } else if (view.getId() == R.string.site_invite) {
            BasePage page = BasePage.createPage(EmailInvitePage.class.getName(), this, null, null);
            UI.showPage(page, "EmailInvitePage", true, true);
            ((EmailInvitePage) page).site = site;
        } else if (view.getId() == R.string.btn_delete) {
            // Deleting asks for the password in a masked field inside the confirm dialog. Only its
            // delete button sends the removal, with that password, and SiteActionCallback receives
            // the result.
            EditText password = new EditText(Casa.instance);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            androidx.appcompat.app.AlertDialog.Builder builder = Utils.createDialog(Casa.instance, -1, site.siteName, R.string.site_delete_confirm, null, R.string.btn_delete,
                    (dialog, which) -> Casa.instance.cloudConnector.removeSite(site, password.getText().toString(), new SiteActionCallback(this)), R.string.btn_cancel, null);
            builder.setView(password);
            Utils.showDialog(Casa.instance, "deleteSite", builder, true);
        }
    }
}
