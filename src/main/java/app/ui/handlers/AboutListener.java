/*
 * Reacts to a yes/no confirmation from the More page: a true answer opens the About page, and a
 * false one closes the host page.
 */
package app.ui.handlers;

import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

import app.cloud.callback.BooleanCallback;

public final class AboutListener implements BooleanCallback
{
    public final MoreFragment page;
    
    @Override
    public final void onConfirm(boolean senseNetworks)
    {
    	MoreFragment host = page;
    	
		// On a tablet the host is passed as the parent page; on a phone no parent is passed and
		// the third showPage flag is true.
		if (senseNetworks)
		    UI.showPage(BasePage.createPage(AboutFragment.class.getName(), Casa.instance.isTablet() ? host : null, null, null), "AboutPage", !Casa.instance.isTablet(), true);
		else
		    host.close();
    }

	public AboutListener(MoreFragment host){
    	
    	page = host;
    }

}
