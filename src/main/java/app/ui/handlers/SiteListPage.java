/*
 * Shows the signed-in user's sites as a tappable list inside a scroll view, or an empty-state
 * panel when there are none. createView picks the layout once, from whether sites exist.
 * setupViews fills that layout and rebuilds the page when the site count crosses zero, since the
 * inflated layout no longer fits. The action bar and onClick handle back, add and refresh, and
 * tapping a site fetches it from the cloud.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cloud.callback.ResultCode;
import app.model.AccessControl;
import app.model.Site;
import app.model.UserAccount;
import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.help.view.HelpDialogFragment;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

public class SiteListPage extends BasePage implements Refreshable
{
	public SiteListPage()
	{
		
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		CasaLog.info(this + " onCreateView");
		
		ScrollView scroll = new ScrollView(Casa.instance);
		scroll.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
		
		// The layout choice is fixed here; setupViews relies on which layout was inflated to
		// detect when it must rebuild.
		boolean empty = getSites().isEmpty();
		View view = inflater.inflate(empty ? R.layout.empty_schedule : R.layout.schedule_page, container, false);
		
		scroll.addView(view);
		scroll.setFillViewport(true);
		
		return scroll;
	}
	
	@Override
	public boolean setupDialogButtons(boolean home)
	{
		// If the base class declines to set up buttons, nothing is added here.
		if (super.setupDialogButtons(home) == false)
			return false;

		ActionBarHost bar = getActionBarHost();
		if (bar != null)
		{
			bar.setTitle(R.string.sites_title);
			bar.clear(false, this);
			
			bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
			
			// Add and refresh appear only when a user is signed in; back is always shown.
			if (Casa.instance.domain.user != null) {
				bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
				bar.addButton("", "refresh", Utils.getDrawable(Casa.instance, R.drawable.icon_sync), this, true);
			}
		}
		
		return true;
	}
	
	@Override
	public void onClick(View view)
	{
		CasaLog.info(this + " onClick " + view);
		
		// Action bar buttons are recognised by the same string literals given to addButton; Java
		// interns literals, so the reference comparison matches them.
		if (view.getTag() == "back")
		{
			Utils.navigate(Casa.instance, parentPage, this);
		}
		else if (view.getTag() == "add" || view.getId() == R.id.empty_schedule_button)
		{
			CasaLog.info(this + " add new site");

			// The empty-state button is visible without a login, so the add path checks again and
			// offers a login dialog instead.
			if (Casa.instance.domain.user == null) {
				Utils.showDialog(Casa.instance, "SiteListLoginAlert", R.string.user_login_required, R.string.btn_login, new LoginAlertListener(this), R.string.btn_cancel, null);
				return;
			}

			// The new site page takes this page's parent as its own and is bound to the current
			// user with a null second argument.
			BasePage page = createPage(SitePage.class.getName(), parentPage, null, null);
			UI.showPage(page, "SitePage", true, true);
			((SitePage)page).bindUser(Casa.instance.domain.user, null);
		}
		else if (view.getTag() == "refresh" )
		{
			CasaLog.info(this + " refresh");
			
			if (Casa.instance.domain.user != null) {
				// The reply goes to a SiteListRefreshCallback that holds this page.
				Casa.instance.cloudConnector.refreshSites(Casa.instance.domain.user, new SiteListRefreshCallback(this));
			}
		}
		else if (view.getTag() instanceof Site)
		{
			Site site = (Site)view.getTag();
			CasaLog.info(this + " open site " + site);
			
			CloudConnector connector = Casa.instance.cloudConnector;
			String siteId = site.id;
			// The listener is built before the check so the success and failure paths end in the
			// same handler.
			UiThreadEventListener listener = new UiThreadEventListener(this, site);
			// loading a site needs both its id and a logged-in user
			if (siteId != null && Casa.instance.domain.user != null)
			{
				// Example: a site with id abc requests path site/abc with GET, expecting a JSON
				// object.
				String path = "site/" + siteId;
				connector.request(path, "getSite " + path + ": ", null, true, "GET", null, CloudConnector.ResponseType.JsonObject, listener);
			}
			else
			{
				// Without an id or a user, the listener gets ResultFailed directly and no request
				// is sent.
				listener.onResult(ResultCode.ResultFailed, null);
			}
		}
	}
	
	@Override
	public void refresh()
	{
		// Here refresh shows the help dialog for the add and sites icons rather than reloading
		// data.
		HelpDialogFragment.Builder help = HelpDialogFragment.Builder.create(Casa.instance, parentPage);

		help.addIconHelp(R.drawable.icon_add, R.string.help_sites_add, null);
		help.addIconHelp(R.drawable.icon_sites, R.string.help_sites, null);
		
		help.show(Casa.instance.getHelpManager(), "SiteListPageHelp");
	}
	
	/**
	 * The signed-in user's sites.
	 */
	public static List<Site> getSites()
	{
		// Only access entries whose extension is a Site are kept; with no user the list is empty,
		// never null.
		List<Site> sites = new ArrayList<>();
		UserAccount user = Casa.instance.domain.user;
		if (user != null) {
			for (AccessControl acl : user.getSites()) {
				if (acl.extension instanceof Site) sites.add((Site)acl.extension);
			}
		}
		return sites;
	}

	/**
	 * Refresh the content of this page.
	 */
	@Override
	public void setupViews()
	{
		View view = getView();
		// Nothing can be filled before the view exists.
		if (view == null) return;
		
		List<Site> sites = getSites();
		
		if (sites.isEmpty())
		{
			ImageView icon = (ImageView)view.findViewById(R.id.empty_schedule_image);
			if (icon == null)
			{
				// The view was inflated from the list layout, so going from some sites to none
				// needs a rebuilt page rather than a filled one.
				Utils.recreatePage(this);
				return;
			}
			Utils.setDimmed(Casa.instance, icon, true);
			icon.setImageResource(R.drawable.big_site);
			
			TextView button = (TextView)view.findViewById(R.id.empty_schedule_button);
			// The button colour follows the current theme.
			button.setTextColor(Utils.getColor(Casa.instance, Casa.instance.ui.isDarkTheme() ? R.color.highlightColorDark : R.color.highlightColor));
			button.setText(R.string.sites_create);
			button.setOnClickListener(this);
			
			TextView text = (TextView)view.findViewById(R.id.empty_schedule_text);
			text.setText(R.string.sites_info);
		}
		else
		{
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.schedule_event_container);
			// The reverse case: the empty layout is showing but sites now exist, so the page is
			// rebuilt.
			if (layout == null)
			{
				Utils.recreatePage(this);
				return;
			}
			
			// The container is cleared first so repeated calls do not duplicate rows.
			layout.removeAllViews();
			for (Site site : sites)
			{
				View item = Casa.instance.getLayoutInflater().inflate(R.layout.network_item, null);
				
				item.findViewById(R.id.network_item_activity).setVisibility(View.GONE);
				
				ImageView icon = (ImageView)item.findViewById(R.id.network_item_icon);
				icon.setImageResource(R.drawable.icon_sites);
				Casa.instance.ui.applyStyle(icon, true, false);
				
				((TextView)item.findViewById(R.id.network_item_label)).setText(site.siteName);
				
				String count;
				
				// Zero and one use fixed strings, and two or more use the plural resource with the
				// count. Example: 3 networks select the site_networksN form for 3.
				switch (site.networks.size())
				{
				case 0:
					count = Utils.getString(Casa.instance, R.string.site_networks0);
					break;
				case 1:
					count = Utils.getString(Casa.instance, R.string.site_networks1);
					break;
				default:
					count = Utils.getPluralString(Casa.instance, R.plurals.site_networksN, site.networks.size());
					break;
				}
				
				((TextView)item.findViewById(R.id.network_item_detail)).setText(count);
				
				// The tag carries the Site so the instanceof branch in onClick can open it.
				item.setTag(site);
				item.setOnClickListener(this);
				
				layout.addView(item);
			}
		}
	}
}
