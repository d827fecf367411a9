/*
 * Shows one photo of a site full screen with its placed units, optionally under a horizontal strip
 * of the site's cells and scenes that appear on the photo, and lets a manager rename the photo and
 * add or remove units in edit mode. buildContent rebuilds the wrapper's children on each call and
 * hides the wrapper until PhotoLayoutListener and SwapChildrenRunnable reorder them and make it
 * visible. Action bar buttons carry string tags that onClick dispatches on, and refreshActionBar
 * rebuilds them from the pager, edit mode and selection. The page forces sensor orientation while
 * open and restores the saved orientation in onDestroyView.
 */
package app.ui.handlers;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.AccessRole;
import app.model.Cell;
import app.model.ModelEvent;
import app.model.Network;
import app.model.PhotoGallery;
import app.model.Scene2;
import app.model.Unit;
import app.model.VariantRegistry;
import androidx.fragment.app.Fragment;
import veldenia.ambi.ui.help.view.HelpDialogFragment;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Iterator;
import java.util.Objects;

public class PhotoEditPage extends BasePage
    implements GridPage, ContentHost, Refreshable
{
    public GalleryFragment pageHost;
    public Unit selectedItem;
    /**
     * Control whose unit is selected on the next buildContent, then cleared.
     */
    public ControlView pendingRestore;
    public Fragment pageListener;
    public boolean editMode;
    /**
     * Photo view binder created once and reused across rebuilds; disposed and set to null in
     * onDestroyView.
     */
    public StateHolder photoView;
    /**
     * True when the last build found no display or a rotation other than the natural one;
     * onDestroyView then leaves the orientation as it is.
     */
    public boolean wasRotated;
    /**
     * Orientation requested before this page switched to sensor; -1 means none was saved.
     */
    public int savedOrientation = -1;
    /**
     * When set, the next buildContent skips building and runs the configuration change path
     * instead.
     */
    public boolean configChanging;
	public Scene2 selectionList;
	public PhotoGallery photo;
	public ContentPager pager;
    
    public void buildContent()
    {
        // A pending configuration change is handled once: the flag is cleared and
        // onConfigurationChanged(null) starts ConfigChangeRunnable on a new thread if the page is
        // visible.
        if (this.configChanging)
        {
            this.configChanging = false;
            this.onConfigurationChanged(null);
            return;
        }
        
        int triReturn = Casa.instance.getRequestedOrientation();
        
        // Saves a non-sensor orientation and switches to sensor; if sensor was already requested,
        // savedOrientation keeps its previous value.
        if (triReturn != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
        {
            this.savedOrientation = triReturn;
            Casa.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        
        View v = this.getView();
        
        if (v == null)
            return;
        
        // createView returns a LinearLayout, so the cast holds; earlier children are removed
        // because every build adds the strip and photo afresh.
        LinearLayout wrapper = (LinearLayout)v;
        wrapper.removeAllViews();
        
        this.wasRotated = false;
        
        // The strip is built only in the natural rotation (0), with no pager on the host, and when
        // at least one root cell or scene has a unit on this photo; the scene loop runs only when
        // no cell matched. A missing display or any other rotation sets wasRotated instead.
        boolean showToolbox = false;
        if (v.getDisplay() != null && v.getDisplay().getRotation() == 0)
        {
            if (this.pageHost.pager == null)
            {
                for (Cell C : this.photo.site.rootCell.getCells())
                {
                    if (C.isOnPhoto(this.photo))
                    {
                        showToolbox = true;
                        break;
                    }
                }
                
                if (!showToolbox)
                {
                    for (Scene2 S : this.photo.site.getScenes())
                    {
                        if (S.hasUnitIn(this.photo))
                        {
                            showToolbox = true;
                            break;
                        }
                    }
                }
            }
        }
        else
            this.wasRotated = true;
            
        if (showToolbox)
        {
            // padding is 8 dp in pixels; at density 2.0 it is 16, giving a 48 px inset, 48 px
            // transparent gaps between tiles, and tiles 176 px wide and 232 px tall (14 × 16 + 8).
            int padding = Math.round(Casa.instance.getResources().getDisplayMetrics().density * 8.0F);
            
            HorizontalScrollView scrollView = new HorizontalScrollView(Casa.instance);
            
            LinearLayout toolBox = new LinearLayout(Casa.instance);
            toolBox.setOrientation(LinearLayout.HORIZONTAL);
            toolBox.setPadding(padding * 3, padding * 3, padding * 3, padding * 3);
            
            scrollView.setFillViewport(false);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            
            scrollView.addView(toolBox);
            wrapper.addView(scrollView);
                    
                    
            toolBox.setDividerPadding(padding);
            
            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.RECTANGLE);
            g.setColor(0x0);
            g.setSize(padding * 3, padding * 10);

            toolBox.setDividerDrawable(g);
            toolBox.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            
            int cellWidth = padding * 11;
            int cellHeight = padding * 14 + padding / 2;
            
            // Tablets get extra room for the scene ribbon; with padding 16, 16 * 5 / 4 * 3 in
            // integer steps is 20 * 3 = 60.
            int smultRibbonWidth = 0;
            if (Casa.instance.isTablet())
                smultRibbonWidth = padding * 5 / 4 * 3;
            
            int eioRibbonWidth = 0;
            // Extended info adds 24 px on tablets or 20 px on phones at padding 16, since 16 * 3 /
            // 2 = 24 and 16 * 5 / 4 = 20.
            if (Casa.instance.settings.showsExtendedInfo())
            {
                if (Casa.instance.isTablet())
                    eioRibbonWidth = padding * 3 / 2;
                else
                    eioRibbonWidth = padding * 5 / 4;
                    
                // Unless limited to units, the extra size applies to scenes too
                if (!Casa.instance.settings.extendedInfoOnUnitsOnly())
                {
                    smultRibbonWidth += eioRibbonWidth;
                    eioRibbonWidth = 0;
                }
            }
            
            // Unit tiles grow by both widths, scene tiles by smultRibbonWidth only; a tablet with
            // extended info on units only gives unit tiles 176 + 84 = 260 px and scene tiles 176 +
            // 60 = 236 px.
            int totalOffset = smultRibbonWidth + eioRibbonWidth;
            
            // For one variant key the unit label gets a top margin of padding / 8 (2 px at padding
            // 16); otherwise a negative margin of padding / 4 (-4 px) moves it up.
            boolean variantMargin = Casa.instance.variantEntry != null && Casa.instance.variantEntry.key == VariantRegistry.VariantKey.Occhio;
            // Only cells placed on this photo get a tile, in root-cell order, followed by the
            // scenes that have a unit on it.
            for (Cell C : this.photo.site.rootCell.getCells())
            {
                if (!C.isOnPhoto(this.photo))
                    continue;
                
                TouchDispatcher dispatcher = new TouchDispatcher(null, null, Casa.instance, null);
                ViewGroup unit = (ViewGroup)Casa.instance.getLayoutInflater().inflate(R.layout.unit, null);
                
                TextView label = unit.findViewById(R.id.unit_label);
                ((ViewGroup.MarginLayoutParams)label.getLayoutParams()).topMargin = variantMargin ? padding / 8 : -padding / 4;
                
                toolBox.addView(unit, cellWidth + totalOffset, cellHeight + totalOffset);
                dispatcher.bind(C, unit, UnitViewMode.UnitViewModeNormal, null, false, null);
                dispatcher.clickable = false;
            }
            
            for (Scene2 S : this.photo.site.getScenes())
            {
                if (!S.hasUnitIn(this.photo))
                    continue;
                
                SceneViewBinder dispatcher = new SceneViewBinder(Casa.instance);
                ViewGroup scene = (ViewGroup)Casa.instance.getLayoutInflater().inflate(R.layout.scene, null);
                toolBox.addView(scene, cellWidth + smultRibbonWidth, cellHeight + smultRibbonWidth);
                dispatcher.bind(S, scene, null, false);
            }
        }
        
        RelativeLayout vg = (RelativeLayout)Casa.instance.getLayoutInflater().inflate(R.layout.photo, null);
        
        // Created lazily so rebuilds reuse the same binder, which is given this page and the
        // current edit mode.
        if (this.photoView == null)
            this.photoView = new StateHolder(Casa.instance);
        
        this.photoView.bind(this.photo, vg, wrapper, null, this.editMode, this);

        wrapper.addView((View)vg);
        
        // Hidden until the first layout pass; PhotoLayoutListener then posts SwapChildrenRunnable,
        // which puts the photo above the strip and makes the wrapper visible. Each build adds a
        // new listener that removes itself after one call.
        wrapper.setVisibility(View.INVISIBLE);
        
        wrapper.addOnLayoutChangeListener(new PhotoLayoutListener(this, wrapper));
        
        // A pending control restores its unit's selection once, after the photo has been bound.
        if (this.pendingRestore != null)
        {
            this.photoView.select(this.photoView.viewFor(this.pendingRestore.unit));
            this.pendingRestore = null;
        }
    
        if (this.selectedItem != null)
            this.photoView.highlight(this.selectedItem);
        
        // Entering edit mode shows the short add-unit help, at most once per domain.
        if (this.editMode)
        {
            this.showAddHelp();
        }
    }
    
    public final void showAddHelp()
    {
        // The shown flag is set and persisted before the tip is displayed, so later calls skip it.
        if (!Casa.instance.domain.bigPhotoHelpShown)
        {
            if (!Casa.instance.domain.bigPhotoHelpShown)
            {
                Casa.instance.domain.bigPhotoHelpShown = true;
                Casa.instance.domain.persist();
            }
            HelpDialogFragment.Builder tip = HelpDialogFragment.Builder.create(Casa.instance, this.parentPage);
            tip.addIconHelp(R.drawable.icon_add, R.string.help_photo_edit_add, null);
            tip.show(Casa.instance.getHelpManager(), "BigPhotoShortHelp");
        }
    }
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        CasaLog.info(this + "onCreateView ");
        
        // buildContent casts the page view to LinearLayout and stacks the strip and photo
        // vertically in it, so this wrapper's type and orientation must stay as they are.
        LinearLayout wrapper = new LinearLayout(Casa.instance);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        
        return wrapper;
    }
    
    @Override
    public void setupViews()
    {
        CasaLog.info(this + "createViews");
        
        // Builds only while visible; buildContent resets wasRotated unless it returns early for a
        // pending configuration change or a missing view, in which case it stays true.
        if (this.isVisible())
        {
            this.wasRotated = true;
            buildContent();
        }
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        // The saved orientation is restored only when one was saved and the last build did not
        // find the display rotated.
        if (!this.wasRotated && this.savedOrientation != -1)
            Casa.instance.setRequestedOrientation(this.savedOrientation);
            
        // Dropping the binder means the next buildContent creates a new one.
        if (this.photoView != null)
        {
            this.photoView.dispose();
            this.photoView = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each tag matches a button set up in refreshActionBar or the action bar's left label.
        if (v.getTag() == "back")
        {
            this.wasRotated = false;
            // Closing does nothing unless a child page is open; with a pager the child is closed
            // there, otherwise navigation returns to the host's parent page.
            if (this.pageHost.childPage != null)
            {
                this.pageHost.setChildPage(null);
                this.pageHost.childPage = null;
                
                if (this.pageHost.pager != null)
                {
                    this.pageHost.pager.closeChild(this.pageHost, "SceneGalleryPage", false);
                    return;
                }
                
                Utils.navigate(Casa.instance, this.pageHost.parentPage, this.pageHost);
            }
        }
        else if (v.getTag() == "edit")
        {
            CasaLog.info(this + "onEdit");
            
            Network site = this.photo.site;
            // Asks the site for manager access; EditModeStarter receives the outcome.
            site.requestAccess(false, AccessRole.RoleManager, 1, new EditModeStarter(this), false);
        }
        else if (v.getTag() == "add")
        {
            // Opens a 400 × 600 single-select unit picker over the site's root cell, reporting
            // back to this page and registered as the host's child page.
            UnitEditPage page = (UnitEditPage)BasePage.createPage(UnitEditPage.class.getName(), this, v, BasePage.pageSize(400, 600));
            page.setViewMode(UnitViewMode.UnitViewModeSelectSingle);
            page.setup(this.photo.site, null, this.photo.site.rootCell);
            page.delegate = this;
            UI.showPage(page, "UnitGridPageSelect", true, false);
            this.pageHost.setChildPage(page);
        }
        else if (v.getTag() == "trash")
        {
            // Detaches the unit of the selected control; with nothing selected, trash does
            // nothing.
            if (this.photoView != null)
            {
                ControlView selection;
        
                selection = this.photoView.selection;
                
                if (selection != null)
                    selection.unit.detach();
            }
        }
        else if (v.getTag() == "done")
        {
            Utils.hideKeyboard(this.getView(), Casa.instance, this.parentPage);
            
            // Edit mode ends before the action bar is rebuilt, so the bar shows the viewing
            // buttons again.
            this.editMode = false;
            this.refreshActionBar();
            
            if (this.photoView != null)
                this.photoView.finishEditing();
        }
    }

    @Override
    public void refresh()
    {
        HelpDialogFragment.Builder tip = HelpDialogFragment.Builder.create(Casa.instance, this.parentPage);
        
        // Help content follows the mode: edit-mode tips cover done, add, trash and gestures, while
        // view mode covers close, edit and gestures.
        if (this.editMode)
        {
            tip.addItem(R.string.btn_done_android, R.string.help_photo_edit_done);
            tip.addIconHelp(R.drawable.icon_add, R.string.help_photo_edit_add, null);
            Utils.getDrawable(Casa.instance, android.R.drawable.ic_menu_delete).setColorFilter(null);
            tip.addIconHelp(R.drawable.icon_trash, R.string.help_photo_edit_trash, null);
            tip.addIconHelp(R.drawable.icon_tap, R.string.help_photo_edit_tap, null);
            tip.addIconHelp(R.drawable.icon_omnidirectional_drag, R.string.help_photo_edit_drag, null);
            tip.addIconHelp(R.drawable.icon_pinch, R.string.help_photo_edit_pinch, null);
        }
        else
        {
            tip.addItem(R.string.btn_close, R.string.help_photo_back);
            tip.addItem(R.string.btn_edit_android, R.string.help_photo_edit);
            tip.addIconHelp(R.drawable.icon_gallery , R.string.help_photo_gestures, null);
            tip.addIconHelp(R.drawable.icon_control, R.string.help_photo_control_gestures, null);
        }
        
        tip.show(Casa.instance.getHelpManager(), "BigPhotoHelp");
    }

    @Override
    public void onSelectionRemoved(Unit U)
    {
        // Compares by reference, so only removal of the currently selected unit clears it.
        if (this.selectedItem == U)
            this.selectedItem = null;
    }

    @Override
    public boolean handleBack(boolean usingHardwareKey)
    {
        // The action bar is rebuilt only when the superclass consumed the back event.
        if (super.handleBack(usingHardwareKey))
        {
            this.refreshActionBar();
            return true;
        }
        
        return false;
    }

    @Override
    public void setSelection(Unit unit)
    {
        this.selectedItem = unit;
    }

    @Override
    public void setListener(Fragment l)
    {
        // The fragment becomes both this page's content and the host's child page.
        this.pageListener = l;
        this.pageHost.setChildPage(l);
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        // A null config comes from buildContent's pending-change path and skips the superclass
        // call.
        if (config != null)
            super.onConfigurationChanged(config);
        
        if (!isVisible())
            return;
        
        // Handling runs on a new thread through ConfigChangeRunnable, and only while the page is
        // visible.
        Thread thread = new Thread(new ConfigChangeRunnable(this));
        thread.start();
    }
    
    @Override
    public boolean setupDialogButtons(boolean animated)
    {
        // Action bar buttons are rebuilt only after the superclass setup succeeds.
        if (!super.setupDialogButtons(animated))
            return false;
        this.refreshActionBar();
        return true;
    }

    public final void refreshActionBar()
    {
        ActionBarHost host = this.getActionBarHost();
        
        if (host == null)
            return;
        
        // With a pager, pager.handleBack(false) runs first and the bar gets only a close button,
        // tagged back like the normal close.
        if (this.pager != null)
        {
            this.pager.handleBack(false);
            
            host.clear(false, this);
            host.addButton(Utils.getString(Casa.instance, R.string.btn_close), "back", null, this, true);
            return;
        }
        
        host.clear(false, this);
        
        host.setTitle(this.photo.name);
        
        // Edit mode shows add, a trash button enabled only while a unit is selected, and done; the
        // left label is routed to onClick as back.
        if (this.editMode)
        {
            Drawable d = Utils.getDrawable(Casa.instance, R.drawable.icon_add);
            host.addButton("", "add", d, this, true);
            host.addButton("", "trash", Utils.getDrawable(Casa.instance, R.drawable.icon_trash), this, (this.selectedItem != null));
            host.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
            
            TextView v = (TextView)host.actionBar.getCustomView().findViewById(R.id.actionBarLeft);
            v.setTag("back");
            
            v.setOnClickListener(this);
            
            TextWatcher textWatcher = new TextWatcher() {
                    public void	afterTextChanged(Editable s)
                    {
                        String name = s.toString();
                        
                        // Only a real change updates the name, marks the site modified and
                        // notifies the UI; Objects.equals also copes with a null name.
                        if (!Objects.equals(name, photo.name))
                        {
                            photo.name = name;
                            photo.site.markModified();
                            photo.site.dispatchToUi(ModelEvent.photoWasUpdated, photo);
                        }
                    }
                
                    public void	beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                    public void	onTextChanged(CharSequence s, int start, int before, int count) {}
                };
                
            // Title views are looked up once and cached on the host; the plain title is hidden and
            // the editable one shown.
            if (host.titleView == null)
                host.titleView = (TextView)host.actionBar.getCustomView().findViewById(R.id.actionBarTitle);
    
            host.titleView.setVisibility(View.GONE);
                
            if (host.titleEdit == null)
                host.titleEdit = (EditText)host.actionBar.getCustomView().findViewById(R.id.actionBarEditTitle);
    
            host.titleEdit.setVisibility(View.VISIBLE);
                

            // Earlier watchers are detached from the edit field before this one is attached, so
            // repeated rebuilds leave one active watcher.
            Iterator<TextWatcher> iter = host.titleWatchers.iterator();
                
            while (iter.hasNext())
                host.titleEdit.removeTextChangedListener(iter.next());
                    
            host.titleWatchers.add(textWatcher);
                    
            host.titleEdit.addTextChangedListener(textWatcher);
            // setText runs after the watcher is attached and fires afterTextChanged, but the text
            // equals photo.name so no update is dispatched.
            host.titleEdit.setText(this.photo.name);
        }
        else
        {
            host.addButton(Utils.getString(Casa.instance, R.string.btn_close), "back", null, this, true);
            
            Network site = this.photo.site;
            
            // The edit button appears only when the page has a site whose canModify returns true.
            if (site != null && site.canModify())
                host.addButton(Utils.getString(Casa.instance, R.string.btn_edit_android), "edit", null, this, true);
        }
    }

	@Override
	public Fragment getContent()
	{
		return this.pageListener;
	}

	@Override
	public boolean isCloseable()
	{
		return true;
	}

	@Override
	public void addPhotos()
	{
        // With no selection list, this, syncPhotos and removePhotos do nothing.
        if (this.selectionList == null)
            return;
		
		for (Unit unit : this.photo.getUnits())
			this.selectionList.addUnit(unit);
	}

	@Override
	public void syncPhotos()
	{
        if (this.selectionList == null)
            return;
		
		for (Unit unit : this.photo.getUnits())
		{
			if (this.selectionList.containsUnit(unit))
				this.selectionList.addUnit(unit);
			else
				this.selectionList.removeUnit(unit);
		}
	}

	@Override
	public void removePhotos()
	{
        if (this.selectionList == null)
            return;
		
		for (Unit unit : this.photo.getUnits())
			this.selectionList.removeUnit(unit);
	}
}
