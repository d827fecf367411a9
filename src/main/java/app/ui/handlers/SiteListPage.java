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
import app.model.Site;
import app.ui.util.AppLog;
import app.ui.util.AppUtils;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.List;

/**
 * Page listing the session's sites, with an empty-state layout when there are none.
 */
public class SiteListPage extends BasePage implements Refreshable
{
	public SiteListPage()
	{
		
	}
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppLog.info(this + " onCreateView");
		
		ScrollView scroll = new ScrollView(Casa.INSTANCE);
		scroll.setBackgroundColor(AppUtils.getColor(Casa.INSTANCE, R.color.lightbackground));
		
		// The layout is picked once, when the view is created. refreshList relies on this choice
		// and rebuilds the page when the list container is missing.
		boolean empty = Casa.INSTANCE.session.getSites().isEmpty();
		View view = inflater.inflate(empty ? R.layout.empty_schedule : R.layout.schedule_page, container, false);
		
		scroll.addView(view);
		// Lets short content stretch to the full height of the scroll view.
		scroll.setFillViewport(true);
		
		return scroll;
	}
	
	@Override
	public boolean onPrepareActionBar(boolean home)
	{
		// Stops if the base class declines to prepare the bar.
		if (super.onPrepareActionBar(home) == false)
			return false;

		ActionBarHost bar = getActionBarHost();
		if (bar != null)
		{
			bar.setTitle(R.string.sites_title);
			bar.setDisplayHomeAsUp(false, this);
			
			bar.addLeftAction(AppUtils.getString(Casa.INSTANCE, R.string.btn_back), "back", AppUtils.getDrawable(Casa.INSTANCE, R.drawable.icon_back), this, true);
			
			// Add and refresh are offered only to a logged-in user.
			if (Casa.INSTANCE.session.user != null) {
				bar.addRightAction("", "add", AppUtils.getDrawable(Casa.INSTANCE, R.drawable.icon_add), this, true);
				bar.addSecondRightAction("", "refresh", AppUtils.getDrawable(Casa.INSTANCE, R.drawable.icon_sync), this, true);
			}
		}
		
		return true;
	}
	
	@Override
	public void onClick(View view)
	{
		AppLog.info(this + " onClick " + view);
		
		if (view.getTag() == "back")
		{
			AppUtils.navigateBack(Casa.INSTANCE, parent, this);
		}
		else if (view.getTag() == "add" || view.getId() == R.id.empty_schedule_button)
		{
			AppLog.info(this + " add new site");

			// The empty-state button reaches this point without the action bar's user check, so
			// login is prompted here.
			if (Casa.INSTANCE.session.user == null) {
				AppUtils.showAlert(Casa.INSTANCE, "SiteListLoginAlert", R.string.user_login_required, R.string.btn_login, new LoginAlertListener(this), R.string.btn_cancel, null);
				return;
			}

			BasePage page = createPage(SitePage.class.getName(), parent, null, null);
			UI.showPage(page, "SitePage", true, true);
			((SitePage)page).bindUser(Casa.INSTANCE.session.user, null);
		}
		else if (view.getTag() == "refresh" )
		{
			AppLog.info(this + " refresh");
			
			if (Casa.INSTANCE.session.user != null) {
				Casa.INSTANCE.cloud.refreshSites(Casa.INSTANCE.session.user, new SiteListRefreshCallback(this));
			}
		}
		else if (view.getTag() instanceof Site)
		{
			Site site = (Site)view.getTag();
			AppLog.info(this + " open site " + site);
			
			CloudConnector connector = Casa.INSTANCE.cloud;
			String siteId = site.id;
			UiThreadEventListener listener = new UiThreadEventListener(this, site);
			// loading a site needs both its id and a logged-in user
			if (siteId != null && connector.session.user != null)
			{
				String path = "site/" + siteId;
				connector.sendRequest(path, "getSite " + path + ": ", null, true, "GET", null, CloudConnector.ResponseType.JsonObject, listener);
			}
			else
			{
				// A missing id or user is reported to the same listener as a failed result.
				listener.onResult(ResultCode.ResultFailed, null);
			}
		}
	}
	
	@Override
	public void refresh()
	{
		// This shows the help overlay only; refreshList rebuilds the rows.
		HelpOverlay help = HelpOverlay.create(Casa.INSTANCE, parent);

		help.addItem(R.drawable.icon_add, R.string.help_sites_add, AppUtils.lightFilter);
		help.addItem(R.drawable.icon_sites, R.string.help_sites, AppUtils.lightFilter);
		
		help.show(Casa.INSTANCE.getHelpManager(), "SiteListPageHelp");
	}
	
	/**
	 * Refresh the content of this page.
	 */
	@Override
	public void refreshList()
	{
		View view = getView();
		// There is nothing to fill before the view exists.
		if (view == null) return;
		
		List<Site> sites = Casa.INSTANCE.session.getSites();
		
		if (sites.isEmpty())
		{
			ImageView icon = (ImageView)view.findViewById(R.id.empty_schedule_image);
			AppUtils.setDimmed(Casa.INSTANCE, icon, true);
			icon.setImageResource(R.drawable.big_site);
			
			TextView button = (TextView)view.findViewById(R.id.empty_schedule_button);
			button.setTextColor(AppUtils.getColor(Casa.INSTANCE, Casa.INSTANCE.ui.isDarkTheme() ? R.color.highlightColorDark : R.color.highlightColor));
			button.setText(R.string.sites_create);
			button.setOnClickListener(this);
			
			TextView text = (TextView)view.findViewById(R.id.empty_schedule_text);
			text.setText(R.string.sites_info);
		}
		else
		{
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.schedule_event_container);
			if (layout == null)
			{
				// The view was inflated from the empty layout, so going from no sites to some
				// needs a rebuilt page rather than a filled one.
				AppUtils.recreatePage(this);
				return;
			}
			
			// Cleared on every refresh so that rows are not added twice.
			layout.removeAllViews();
			for (Site site : sites)
			{
				View item = Casa.INSTANCE.getLayoutInflater().inflate(R.layout.network_item, null);
				
				item.findViewById(R.id.network_item_activity).setVisibility(View.GONE);
				
				ImageView icon = (ImageView)item.findViewById(R.id.network_item_icon);
				icon.setImageResource(R.drawable.icon_sites);
				Casa.INSTANCE.ui.styleView(icon, true, false);
				
				((TextView)item.findViewById(R.id.network_item_label)).setText(site.siteName);
				
				String count;
				
				// Zero and one networks have their own strings. Two or more use the plural
				// resource with the count, for example 3.
				switch (site.networks.size())
				{
				case 0:
					count = AppUtils.getString(Casa.INSTANCE, R.string.site_networks0);
					break;
				case 1:
					count = AppUtils.getString(Casa.INSTANCE, R.string.site_networks1);
					break;
				default:
					count = AppUtils.getPluralString(Casa.INSTANCE, R.string.site_networksN, site.networks.size());
					break;
				}
				
				((TextView)item.findViewById(R.id.network_item_detail)).setText(count);
				
				// onClick reads this Site tag to open the site.
				item.setTag(site);
				item.setOnClickListener(this);
				
				layout.addView(item);
			}
		}
	}
}
