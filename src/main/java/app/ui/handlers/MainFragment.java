/*
 * Builds the main screen's bottom navigation from three parallel tables and turns each tab tap
 * into a page placed in the tab container. The network and site given through setNetwork decide
 * which tabs can show a page: gallery and units need a network, the network tab needs a site,
 * scenes need either, and the more tab needs neither. Tab pages live in the child fragment manager
 * under tags built by tagFor, so a tab tapped again finds and reuses its earlier page. The
 * selected tab's order is kept in curIndex and drives the action bar title through
 * onCurIndexUpdated.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.ui.Casa;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.fragment.app.Fragment;

import app.model.Network;
import app.model.Site;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.tridonic.R;

/**
 * The main screen: a bottom navigation with the app's tabs, each showing its page.
 */
public class MainFragment extends BasePage implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * The tab items, in their order.
     */
    public static final int[] TAB_IDS = {6001, 6010, 6011, 6020, 6021};
    /**
     * Indexed like TAB_IDS: entry i of each table is the title and icon of the tab with id
     * TAB_IDS[i], and i is also that item's order, which curIndex takes.
     */
    public static final int[] TAB_TITLES = {R.string.tab_networks, R.string.tab_units, R.string.tab_gallery, R.string.tab_scenes, R.string.tab_more};
    public static final int[] TAB_ICONS = {R.drawable.icon_network, R.drawable.all_lamps, R.drawable.icon_gallery, R.drawable.icon_control, R.drawable.icon_settings};

    /**
     * The order of the selected tab, -1 before the first selection.
     */
    public int curIndex = -1;
    /**
     * Shows the tab pages side by side on large screens; null on phones.
     */
    public ContentPager pager;
    /**
     * The network whose units, photos and scenes the tabs show, and the site of networks.
     */
    public Network unitSource;
    public Site networkSource;
    /**
     * Null until createView runs; onViewCreated reads it.
     */
    public BottomNavigationView navigation;

    /**
     * Only stores both sources; to open on the units tab it must run before createView, which
     * reads unitSource once, and a later call only changes what the next tap binds.
     */
    public void setNetwork(Network network, Site site) {
        unitSource = network;
        networkSource = site;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_tabs, container, false);
        navigation = (BottomNavigationView) view.findViewById(R.id.main_navigation);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Item order is i, so getOrder later gives the tab's index; for example the units
            // item, id 6010, gets order 1 and the title tab_units.
            navigation.getMenu().add(Menu.NONE, TAB_IDS[i], i, TAB_TITLES[i]).setIcon(TAB_ICONS[i]);
        }
        // The listener is attached only after this selection, so it fires no tap; onViewCreated
        // then shows the selected tab's page itself.
        if (unitSource != null) {
            // an opened network shows its units first
            navigation.setSelectedItemId(6010);
        }
        navigation.setOnNavigationItemSelectedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getItem takes a position, which matches curIndex because the items were added in order.
        if (curIndex >= 0) {
            // Back from a pushed page: the tab shown before is still in the tab area.
            navigation.getMenu().getItem(curIndex).setChecked(true);
        } else if (savedInstanceState == null) {
            // On a first build the checked item, units when a network was set or else the
            // navigation's default, goes through the tap handler by hand, since no listener heard
            // its selection.
            onNavigationItemSelected(navigation.getMenu().findItem(navigation.getSelectedItemId()));
        }
    }

    public BasePage findPage(String tag) {
        // Returns null when no child fragment carries the tag; the cast assumes every tab page is
        // a BasePage.
        return (BasePage) getChildFragmentManager().findFragmentByTag(tag);
    }

    public String tagFor(String pageName) {
        // For example "UnitGridPage" gives "MainFragment.UnitGridPage", one tag per tab.
        return "MainFragment." + pageName;
    }

    public UnitEditPage getNetworkPage() {
        // The network and unit tabs both hold a UnitEditPage; only the tag tells them apart.
        return (UnitEditPage) findPage(tagFor("NetworkGridPage"));
    }

    public UnitEditPage getUnitPage() {
        return (UnitEditPage) findPage(tagFor("UnitGridPage"));
    }

    public GalleryFragment getGalleryPage() {
        return (GalleryFragment) findPage(tagFor("GalleryPage"));
    }

    public SceneGridFragment getScenePage() {
        return (SceneGridFragment) findPage(tagFor("SceneGridPage"));
    }

    /**
     * Titles the action bar after the selected tab.
     */
    public void onCurIndexUpdated() {
        ActionBarHost host = getActionBarHost();
        // The range check keeps curIndex -1, before the first tap, from indexing TAB_TITLES; clear
        // drops the buttons of the page shown before and hides the help icon unless this fragment
        // is Refreshable.
        if (host != null && curIndex >= 0 && curIndex < TAB_TITLES.length) {
            host.clear(false, this);
            host.setTitle(TAB_TITLES[curIndex]);
        }
    }

    /**
     * Back on the main screen the bar shows the selected tab again.
     */
    @Override
    public boolean setupDialogButtons(boolean animated) {
        // Leaves the bar alone and returns false while the fragment is not added or no action bar
        // host exists.
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        onCurIndexUpdated();
        return true;
    }

    /**
     * Shows page in the tab area, replacing the page shown before; a page shown again (its tab
     * tapped once more) shows its bar and content anew.
     */
    public void showPage(BasePage page, String tag, boolean isNew) {
        // replace removes the tab page shown before from the container; commit schedules the
        // change instead of running it at once.
        getChildFragmentManager().beginTransaction().replace(R.id.tab_container, page, tag).commit();
        if (!isNew) {
            // A new page gets its bar and views from BasePage.onResume, which calls
            // setupDialogButtons and setupViews once it is added.
            Utils.refreshPage(page);
        }
    }

    /**
     * Turns a bottom-navigation tap into showing that tab's page. Returns true when a page was
     * shown.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MainFragment mainFragment = this;
        // The same normal mode leaves edit mode on the tapped tab's page and starts a newly built
        // unit page.
        UnitViewMode unitViewMode = UnitViewMode.UnitViewModeNormal;
        CasaLog.info(mainFragment + "onNavigationItemSelected " + menuItem);
        // The order equals the tab's index in the tables, for example 3 for the scenes tab.
        int order = menuItem.getOrder();
        Class pageClass = null;

        CasaLog.info(mainFragment + "updateCurIndex " + order);
        // On the first selection curIndex is -1, so no page leaves edit mode and onTabChanged is
        // not called.
        if (mainFragment.curIndex != -1) {
            // leave the edit mode of the selected tab's page
            if (mainFragment.pager == null) {
                switch (menuItem.getItemId()) {
                    case 6001:
                        UnitEditPage networkPage = mainFragment.getNetworkPage();
                        if (networkPage != null) {
                            CasaLog.info(mainFragment + "leave network edit");
                            networkPage.setViewMode(unitViewMode);
                            break;
                        }
                        break;
                    case 6010:
                        UnitEditPage unitPage = mainFragment.getUnitPage();
                        if (unitPage != null) {
                            CasaLog.info(mainFragment + "leave unit edit");
                            unitPage.setViewMode(unitViewMode);
                            break;
                        }
                        break;
                    case 6011:
                        GalleryFragment galleryPage = mainFragment.getGalleryPage();
                        if (galleryPage != null) {
                            CasaLog.info(mainFragment + "leave gallery edit");
                            // A gallery page with an open editor keeps its edit mode;
                            // onEditModeChanged runs only after the flag is cleared.
                            if (galleryPage.currentEditor == null && galleryPage.editing) {
                                galleryPage.editing = false;
                                galleryPage.onEditModeChanged();
                                break;
                            }
                        }
                        break;
                    case 6020:
                        SceneGridFragment scenePage = mainFragment.getScenePage();
                        if (scenePage != null) {
                            CasaLog.info(mainFragment + "leave scene edit");
                            scenePage.editing = false;
                            break;
                        }
                        break;
                }
            }
            // Tapping the tab already selected does not count as a tab change.
            if (mainFragment.curIndex != order) {
                Casa.instance.ui.onTabChanged();
            }
        }
        // Set before onCurIndexUpdated so the bar takes the new tab's title.
        mainFragment.curIndex = order;
        mainFragment.onCurIndexUpdated();
        String pageName = null;
        boolean isNew = false;
        switch (menuItem.getItemId()) {
            case 6011:
                if (mainFragment.unitSource != null) {
                    pageClass = GalleryFragment.class;
                }
                CasaLog.info(mainFragment + "gallery tab selected " + menuItem.getItemId());
                pageName = "GalleryPage";
                break;
            case 6001:
                if (mainFragment.networkSource != null) {
                    pageClass = UnitEditPage.class;
                }
                CasaLog.info(mainFragment + "network tab selected " + menuItem.getItemId());
                pageName = "NetworkGridPage";
                break;
            case 6020:
                if (mainFragment.unitSource != null || mainFragment.networkSource != null) {
                    pageClass = SceneGridFragment.class;
                }
                CasaLog.info(mainFragment + "scene tab selected " + menuItem.getItemId());
                pageName = "SceneGridPage";
                break;
            case 6022:
                if (mainFragment.pager != null) {
                    pageClass = SceneSettingsFragment.class;
                }
                CasaLog.info(mainFragment + "scenesettings tab selected " + menuItem.getItemId());
                pageName = "SceneSettings";
                break;
            case 6021:
                pageClass = MoreFragment.class;
                CasaLog.info(mainFragment + "more tab selected " + menuItem.getItemId());
                pageName = "MorePage";
                break;
            case 6010:
                if (mainFragment.unitSource != null) {
                    pageClass = UnitEditPage.class;
                }
                CasaLog.info(mainFragment + "unit tab selected " + menuItem.getItemId());
                pageName = "UnitGridPage";
                break;
            default:
                CasaLog.info(mainFragment + "something else " + menuItem.getItemId());
                break;
        }
        if (pageClass != null && pageName != null) {
            BasePage page = mainFragment.findPage(mainFragment.tagFor(pageName));
            CasaLog.info("found fragment " + page);
            // A new page gets no parent, anchor or bounds here; its parent is set below before it
            // is shown.
            if (page == null) {
                CasaLog.info(mainFragment + " create new fragment");
                page = BasePage.createPage(pageClass.getName(), null, null, null);
                isNew = true;
            } else {
                // A reused tab page that hosts another page as its content is swapped for that
                // content: a unit page inside a grid first learns its grid, and a photo page
                // inside the gallery is shown as it is. The swapped page still goes under the
                // tab's own tag.
                Fragment content = page instanceof ContentHost ? ((ContentHost) page).getContent() : null;
                BasePage basePage = content instanceof BasePage ? (BasePage) content : null;
                if (basePage != null) {
                    if ((basePage instanceof UnitEditPage) && (page instanceof GridPage)) {
                        ((UnitEditPage) basePage).gridPage = (GridPage) page;
                        page = basePage;
                    }
                    if ((basePage instanceof PhotoEditPage) && (page instanceof GalleryFragment)) {
                        page = basePage;
                    }
                }
            }
            ContentPager contentPager = mainFragment.pager;
            // With a pager the page goes to it and no bind runs; the tab area still receives it
            // below.
            if (contentPager != null) {
                contentPager.showPage(page.getClass(), page);
            } else if (page instanceof UnitEditPage) {
                UnitEditPage unitEditPage = (UnitEditPage) page;
                // Only a new unit page is put into normal mode here; a reused one hands its own
                // cell back to bind, while a new one passes null.
                if (isNew) {
                    unitEditPage.setViewMode(unitViewMode);
                }
                unitEditPage.bind(mainFragment.unitSource, mainFragment.networkSource, !isNew ? unitEditPage.cell : null);
            } else if (page instanceof SceneGridFragment) {
                ((SceneGridFragment) page).bind(mainFragment.unitSource, mainFragment.networkSource);
            } else if (page instanceof GalleryFragment) {
                ((GalleryFragment) page).bind(mainFragment.unitSource, null);
            } else if (page instanceof MoreFragment) {
                ((MoreFragment) page).bind(mainFragment.unitSource, mainFragment.networkSource);
            } else if (page instanceof SceneSettingsFragment) {
                ((SceneSettingsFragment) page).bind(contentPager);
            }
            if (page instanceof BasePage) {
                // The parent is set on every shown page, new or reused.
                page.parentPage = mainFragment;
            }
            // Example: with a network set, tapping units (id 6010, order 1) from the networks tab
            // takes the unit tab's existing page out of edit mode, calls onTabChanged, titles the
            // bar tab_units, reuses or builds the UnitEditPage tagged MainFragment.UnitGridPage,
            // binds it and shows it.
            mainFragment.showPage(page, mainFragment.tagFor(pageName), isNew);
            return true;
        }
        // false here means no page was resolved, either from an unknown id or a missing source.
        return false;
    }
}
