/*
 * Tests the help sheet on the started activity through the site list page, the action bar host's
 * help view, the help manager's lookup by tag, and the sheet's arguments and list.
 */
package veldenia.ambi.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.ui.handlers.BasePage;
import app.ui.handlers.SiteListPage;
import veldenia.ambi.StartAppTest;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.help.items.HelpItem;
import veldenia.ambi.ui.help.view.HelpDialogFragment;
import veldenia.tridonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The help sheet: the action bar's help button shows the page's help rows; the footer closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpSheetTest {

    @Test
    public void helpButtonShowsThePagesRowsAndTheFooterClosesThem() {
        Casa casa = StartAppTest.start();
        UI.showPage(BasePage.createPage(SiteListPage.class.getName(), null, null, null), "SiteListPage", true, false);
        // Idling the main looper runs the posted page change, so the action bar shows this page's
        // help button before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View help = casa.ui.actionBarHost.helpView;
        assertEquals(View.VISIBLE, help.getVisibility());

        help.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's tag is the page name followed by Help; the same tag gives null once the
        // footer has closed it.
        HelpDialogFragment sheet = (HelpDialogFragment) casa.getHelpManager().findFragmentByTag("SiteListPageHelp");
        ArrayList<HelpItem> items = sheet.getArguments().getParcelableArrayList("HelpDialogFragment.ARG_HELP_ITEMS");
        assertEquals(2, items.size());
        // The adapter count must match the argument list, so that each help item is shown as one
        // row.
        assertEquals(2, sheet.listView.getAdapter().getItemCount());
        // Every row's label column takes the widest label, at least the icon size.
        assertEquals(casa.getResources().getDimensionPixelSize(R.dimen.help_item_icon_size), items.get(1).minWidth);

        sheet.footer.performClick();
        // The sheet counts as closed only after the looper runs the pending fragment removal.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(casa.getHelpManager().findFragmentByTag("SiteListPageHelp"));
    }
}
