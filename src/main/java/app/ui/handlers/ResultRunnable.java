/*
 * Turns the outcome of a site load into an open site page. A failure shows a message. On success
 * the JSON is parsed and the site is updated before a SitePage opens for the domain user.
 */
package app.ui.handlers;

import org.json.JSONObject;

import app.cloud.callback.ResultCode;
import app.model.Site;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * A site was loaded: its page opens with it. A failure is shown.
 */
public final class ResultRunnable implements Runnable {
    public final SiteListPage owner;
    public final ResultCode code;
    public final Object data;
    public final Site site;

    public ResultRunnable(SiteListPage owner, ResultCode code, Object data, Site site) {
        this.owner = owner;
        this.code = code;
        this.data = data;
        this.site = site;
    }

    @Override
    public final void run() {
        if (code != ResultCode.ResultOk) {
            owner.showMessage(R.string.site_load_failed);
            return;
        }
        // The parsed site only supplies values: name, address and networks are copied into the
        // existing site object, so anything holding that object sees them.
        Site loaded = Site.fromJson((JSONObject) data, Casa.instance.domain, true);
        site.siteName = loaded.siteName;
        site.address = loaded.address;
        site.networks = loaded.networks;
        // The site page gets the list page's parent as its own parent, not the list page.
        BasePage page = BasePage.createPage(SitePage.class.getName(), owner.parentPage, null, null);
        UI.showPage(page, "SitePage", true, true);
        ((SitePage) page).bindUser(Casa.instance.domain.user, site);
    }
}
