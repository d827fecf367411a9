/*
 * Opens an about page when a confirmation reports true, and gives that page its own copy of the
 * about JSON. The callback builds an AboutFragment over the UI's current page at a 600 by 700 size
 * and shows it under the tag "AboutPage". Only after the page is shown does it fill the page's
 * aboutInfo field.
 */
package app.ui.handlers;

import android.graphics.Rect;
import android.view.View;

import app.cloud.callback.BooleanCallback;
import app.util.CasaLog;
import veldenia.ambi.pages.UI;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class AboutPageOpener implements BooleanCallback {
    public final UI ui;
    public final JSONObject info;

    @Override
    public final void onConfirm(boolean flag){
        UI parentPage = this.ui;
        JSONObject aboutInfo = this.info;
        Objects.requireNonNull(parentPage);
        // A false flag does nothing, and no page is created.
        if (flag){
            BasePage stateData = parentPage.getCurrentPage();
            View defaultView = new View(parentPage.activity);
            Rect clickRect = BasePage.pageSize(600, 700);
            BasePage pageItem = BasePage.createPage(AboutFragment.class.getName(), stateData, defaultView, clickRect);
            UI.showPage(pageItem, "AboutPage", true, true);

            // The cast assumes createPage returned an instance of the AboutFragment class whose
            // name it was given.
            AboutFragment newPage = (AboutFragment)pageItem;
            try {
                // Reparsing the string gives the page a separate JSONObject, so the caller's info
                // is untouched. In org.json, put with a null value removes the "version" key from
                // that copy.
                newPage.aboutInfo = new JSONObject(aboutInfo.toString());
                newPage.aboutInfo.put("version", null);
            } catch (JSONException jsonEx) {
                // A parse or put failure is only logged. The page stays shown, and aboutInfo keeps
                // whatever value it had reached.
                String logMsg = newPage + "init " + jsonEx;
                CasaLog.error(logMsg, jsonEx);
            }
        }
    }

    public AboutPageOpener(UI uiPage, JSONObject aboutInfo) {
        ui = uiPage;
        info = aboutInfo;
    }
}
