/*
 * Closes a page's popup when clicked. It pops the popup's own fragment back stack until it is
 * empty, then rebuilds the page's dialog buttons. Then, if navigator mode 4 is not active and the
 * app-level back stack still has entries, it also navigates back from the page.
 */
package app.ui.handlers;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

public final class BackClickListener2 implements View.OnClickListener {
    public final BasePage page;

    public BackClickListener2(BasePage paramBasePage) {
        this.page = paramBasePage;
    }

    @Override
    public final void onClick(View paramView) {
        BasePage page = this.page;
        CasaLog.info(page + " onClick popup backcountglobal=" + Casa.app.getSupportFragmentManager().getBackStackEntryCount()
                + " curcount=" + page.getCurrentFragmentManager().getBackStackEntryCount());
        FragmentManager manager = page.getPopupFragmentManager();
        Utils.prepareFragmentManager(manager);
        // Pop every entry of the popup's own back stack
        while (manager.getBackStackEntryCount() > 0) {
            // BasePage.popping is set on every pass and is not reset here.
            BasePage.popping = true;
            int index = manager.getBackStackEntryCount() - 1;
            // The entry at count minus one is the top of the stack, so the log names the entry
            // that the next line pops.
            FragmentManager.BackStackEntry entry = manager.d.get(index);
            CasaLog.info(page + " popping " + entry + " id=" + entry.getId() + " name=" + entry.getName());
            manager.popBackStackImmediate();
        }
        // popupClosing is true only while setupDialogButtons(false) runs, so that call can tell it
        // is part of closing the popup.
        page.popupClosing = true;
        page.setupDialogButtons(false);
        page.popupClosing = false;
        if (!Casa.app.navigator.isModeActive(4) && Casa.app.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            CasaLog.info("global back");
            Utils.navigate(Casa.app, null, page);
        }
    }
}
