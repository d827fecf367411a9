package i.b.a.d.h;

import android.view.MenuItem;

import veldenia.ambi.ui.Casa;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import f.l.b.l_2;

import app.ui.handlers.MainFragment;
import app.ui.handlers.SceneGridFragment;
import app.ui.handlers.MoreFragment;
import app.ui.handlers.ContentPager;
import app.ui.handlers.PhotoEditPage;
import app.ui.handlers.BasePage;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.SceneSettingsFragment;
import app.ui.handlers.GalleryFragment;
import app.ui.handlers.GridPage;
import app.ui.handlers.ContentHost;
import app.ui.handlers.UnitViewMode;
import app.util.AppLog;

/**
 * Turns a bottom-navigation tap into showing that tab's page. The view's o listener must be a
 * MainFragment, or the cast below fails.
 */
public class f_2 implements f.b.g.i.g_2.a {

    public final BottomNavigationView j;

    public f_2(BottomNavigationView navigationView) {
        this.j = navigationView;
    }

    @Override
    public boolean a(f.b.g.i.g_2 menu, MenuItem menuItem) {
        // A tap on the already selected item goes only to p and returns true, so no page is
        // rebuilt or rebound.
        if (j.p != null && menuItem.getItemId() == j.getSelectedItemId()) {
            j.p.a(menuItem);
            return true;
        }
        BottomNavigationView.b listener = j.o;
        if (listener != null) {
            // Throws ClassCastException if o holds any other listener type.
            MainFragment mainFragment = (MainFragment) listener;
            UnitViewMode unitViewMode = UnitViewMode.UnitViewModeNormal;
            AppLog.info(mainFragment + "onNavigationItemSelected " + menuItem);
            // curIndex stores the item's order, not its id, so reordering menu items changes the
            // stored index.
            int order = menuItem.getOrder();
            Class pageClass = null;

            AppLog.info(mainFragment + "updateCurIndex " + order);
            // -1 means no tab was chosen yet, so the first selection skips leaving edit mode and
            // onTabChanged.
            if (mainFragment.curIndex != -1) {
                // leave the edit mode of the selected tab's page
                if (mainFragment.pager == null) {
                    // This runs only without a pager, and it switches on the tapped item's id.
                    switch (menuItem.getItemId()) {
                        case 6001:
                            UnitEditPage networkPage = mainFragment.getNetworkPage();
                            if (networkPage != null) {
                                AppLog.info(mainFragment + "leave network edit");
                                networkPage.setViewMode(unitViewMode);
                                break;
                            }
                            break;
                        case 6010:
                            UnitEditPage unitPage = mainFragment.getUnitPage();
                            if (unitPage != null) {
                                AppLog.info(mainFragment + "leave unit edit");
                                unitPage.setViewMode(unitViewMode);
                                break;
                            }
                            break;
                        case 6011:
                            GalleryFragment galleryPage = mainFragment.getGalleryPage();
                            if (galleryPage != null) {
                                AppLog.info(mainFragment + "leave gallery edit");
                                // An open currentEditor keeps the gallery in edit mode.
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
                                AppLog.info(mainFragment + "leave scene edit");
                                scenePage.editing = false;
                                break;
                            }
                            break;
                    }
                }
                // The same order can only get here when p is null, and then onTabChanged is not
                // fired.
                if (mainFragment.curIndex != order) {
                    Casa.instance.controller.onTabChanged();
                }
            }
            // This is set before any page is looked up, so onCurIndexUpdated sees the new tab even
            // when no page ends up shown.
            mainFragment.curIndex = order;
            mainFragment.onCurIndexUpdated();
            String pageName = null;
            boolean isNew = false;
            // pageClass stays null when the tab's source is missing, and then nothing is shown.
            // More (6021) always resolves.
            switch (menuItem.getItemId()) {
                case 6011:
                    if (mainFragment.unitSource != null) {
                        pageClass = GalleryFragment.class;
                    }
                    AppLog.info(mainFragment + "gallery tab selected " + menuItem.getItemId());
                    pageName = "GalleryPage";
                    break;
                case 6001:
                    if (mainFragment.networkSource != null) {
                        pageClass = UnitEditPage.class;
                    }
                    AppLog.info(mainFragment + "network tab selected " + menuItem.getItemId());
                    pageName = "NetworkGridPage";
                    break;
                case 6020:
                    if (mainFragment.unitSource != null || mainFragment.networkSource != null) {
                        pageClass = SceneGridFragment.class;
                    }
                    AppLog.info(mainFragment + "scene tab selected " + menuItem.getItemId());
                    pageName = "SceneGridPage";
                    break;
                case 6022:
                    // Scene settings need a pager; without one this tab shows nothing.
                    if (mainFragment.pager != null) {
                        pageClass = SceneSettingsFragment.class;
                    }
                    AppLog.info(mainFragment + "scenesettings tab selected " + menuItem.getItemId());
                    pageName = "SceneSettings";
                    break;
                case 6021:
                    pageClass = MoreFragment.class;
                    AppLog.info(mainFragment + "more tab selected " + menuItem.getItemId());
                    pageName = "MorePage";
                    break;
                case 6010:
                    if (mainFragment.unitSource != null) {
                        pageClass = UnitEditPage.class;
                    }
                    AppLog.info(mainFragment + "unit tab selected " + menuItem.getItemId());
                    pageName = "UnitGridPage";
                    break;
                default:
                    AppLog.info(mainFragment + "something else " + menuItem.getItemId());
                    break;
            }
            if (pageClass != null && pageName != null) {
                // An existing page under the same tag is reused instead of created.
                BasePage page = mainFragment.findPage(mainFragment.tagFor(pageName));
                AppLog.info("found fragment " + page);
                if (page == null) {
                    AppLog.info(mainFragment + " create new fragment");
                    page = BasePage.newInstance(pageClass.getName(), null, null, null);
                    isNew = true;
                } else {
                    // A reused host whose content is a UnitEditPage over a GridPage, or a
                    // PhotoEditPage over a GalleryFragment, is replaced by that content so the
                    // open editor stays shown. The UnitEditPage is relinked to its grid.
                    l_2 content = page instanceof ContentHost ? ((ContentHost) page).getContent() : null;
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
                // With a pager, the pager shows the page and none of the bind calls below run.
                if (contentPager != null) {
                    contentPager.showPage(page.getClass(), page);
                } else if (page instanceof UnitEditPage) {
                    UnitEditPage unitEditPage = (UnitEditPage) page;
                    // Only new pages are forced to normal mode; a reused page keeps its mode.
                    if (isNew) {
                        unitEditPage.setViewMode(unitViewMode);
                    }
                    // A new page starts with no cell; a reused one keeps its current cell.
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
                    // owner is set on every shown page, new or reused.
                    page.owner = mainFragment;
                }
                mainFragment.showPage(page, mainFragment.tagFor(pageName), isNew);
                // false once a page was shown
                return false;
            }
            // true here means no page was resolved, either from an unknown id or a missing source.
            return true;
        }
        // Without o the tap is reported as not handled.
        return false;
    }

    @Override
    public void b(f.b.g.i.g_2 menu) {
    }
}
