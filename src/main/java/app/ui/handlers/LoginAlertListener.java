/*
 * Handles a dialog button by creating an AccountPage under the given page's parent and showing it;
 * the button pressed makes no difference.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import veldenia.ambi.pages.UI;

/**
 * Opens the account page, where the user logs in.
 */
public final class LoginAlertListener implements DialogInterface.OnClickListener {
    public final BasePage page;

    public LoginAlertListener(BasePage page) {
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UI.showPage(BasePage.createPage(AccountPage.class.getName(), page.parentPage, null, null), "AccountPage", true, true);
    }
}
