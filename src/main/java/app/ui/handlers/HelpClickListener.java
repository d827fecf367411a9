/*
 * Reacts to a help click in a fixed order of checks. A pending help callback on the UI page is run
 * once and cleared when help is enabled. Otherwise nothing happens while a control is visible.
 * Otherwise a clicked view whose tag is a visible Refreshable BasePage is refreshed, and every
 * other case is only logged.
 */
package app.ui.handlers;

import android.view.View;

import app.util.CasaLog;
import veldenia.ambi.pages.UI;

public class HelpClickListener implements View.OnClickListener {
    public final UI page;
    public final View helpView;
    public final View container;

    @Override
    public void onClick(View view) {
        // Building this log reads helpView.getTag() and page.stack.size(), so helpView, page and
        // its stack must be non-null.
        String finalLog = this + " help clicked v=" + view + " for=" + view.getTag() + " help=" + helpView + " of=" + helpView.getTag()
                + " container=" + container + " count=" + page.stack.size();
        CasaLog.info(finalLog);
        if (page.helpCallback != null && TutorialState.helpEnabled) {
            String shownMsg = this + " help shown";
            CasaLog.info(shownMsg);
            page.helpCallback.onClick(null);
            // Clearing after the call means a second click skips the callback and falls through to
            // the checks below.
            page.helpCallback = null;
            return;
        }

        // An open control blocks any refresh, and the click is only logged.
        if (page.isControlVisible()) {
            String visMsg = this + " control visible";
            CasaLog.info(visMsg);
            return;
        }

        StringBuilder builder;
        String suffix;
        Object tagObj = view.getTag();
        if (tagObj instanceof BasePage) {
            BasePage casaFrag = (BasePage)tagObj;
            // Only a page that is Refreshable and visible gets refreshed.
            if (casaFrag instanceof Refreshable && casaFrag.isVisible()) {
                ((Refreshable)casaFrag).refresh();
                return;
            }
            // This is reached for a BasePage that is not Refreshable or not visible, and the log
            // says "not visible" in both cases.
            builder = new StringBuilder();
            builder.append(this);
            suffix = " not visible";
        } else {
            builder = new StringBuilder();
            builder.append(this);
            suffix = " not casa fragment";
        }
        CasaLog.info(builder.append(suffix).toString());
    }

    public HelpClickListener(final UI uiPage, View helpTarget, View helpContainer) {
        page = uiPage;
        helpView = helpTarget;
        container = helpContainer;
    }
}
