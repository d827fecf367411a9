/*
 * Shows a network's scenes as a three-column grid of square tiles inside a scroll view. setupViews
 * connects to the network before the grid fills, and refresh rebuilds the tiles from the network's
 * scene list. Edit mode, which needs manager access, changes the action bar buttons and is passed
 * to each tile. The add button opens a dialog whose list handler creates the chosen kind. The page
 * listens to domain changes while resumed and rebuilds on any scene group change.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AccessRole;
import app.model.Network;
import app.model.Scene2;
import app.model.Site;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;

/**
 * The scenes of a network. A tap applies a scene; in edit mode it opens the scene, and add
 * creates one of the three kinds. Timers opens the network's timers.
 */
public class SceneGridFragment extends BasePage {
    public Network network;
    public Site site;
    /**
     * Passed to each tile in refresh, and it picks the action bar buttons.
     */
    public boolean editing;
    public boolean initialized;
    /**
     * While on, a press on the grid goes to the tile under it even when a popup covers it.
     */
    public boolean clickThroughEnabled = true;
    public int pressedIndex = -1;
    /**
     * Rebuilt on each refresh in the grid's order, one tile per scene.
     */
    public final ArrayList<SceneTile> tiles = new ArrayList<>();
    public GridLayout grid;

    /**
     * The new-scene dialog: its list (name field, then the kinds) and the popup it is shown in.
     */
    public static class ClickHandler implements SceneNameAdapter.ItemClickListener {
        public final SceneGridFragment fragment;
        public final RecyclerView recycler;
        /**
         * Set by showAddPopup once the dialog is shown.
         */
        public Utils.Popup popup;

        public ClickHandler(SceneGridFragment fragment, RecyclerView recycler) {
            this.fragment = fragment;
            this.recycler = recycler;
        }
    }

    public void bind(Network network, Site site) {
        this.network = network;
        this.site = site;
    }

    public ArrayList<SceneTile> getTiles() {
        return tiles;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(Casa.instance);
        grid = new GridLayout(Casa.instance);
        grid.setColumnCount(3);
        scroll.addView(grid);
        // The touch listener handles click-through while it is enabled.
        scroll.setOnTouchListener(new ClickThroughTouchListener(this));
        return scroll;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.tab_scenes);
        // Without a network the bar shows only the title.
        if (network == null) {
            return true;
        }
        bar.addButton(Utils.getString(Casa.instance, R.string.schedules_title), "timers", null, this, true);
        if (editing) {
            bar.addButton("", "add", Utils.getDrawable(Casa.instance, R.drawable.icon_add), this, true);
            bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, true);
        } else if (network.canModify()) {
            bar.addButton(Utils.getString(Casa.instance, R.string.btn_edit_android), "edit", null, this, true);
        }
        return true;
    }

    @Override
    public void setupViews() {
        if (network != null) {
            // With a network, the page connects first and hands the outcome to ConnectedCallback;
            // without one, refresh just empties the grid.
            network.connect(new ConnectedCallback(this), true);
        } else {
            refresh();
        }
    }

    public void initialize() {
        initialized = true;
    }

    public void refresh() {
        if (grid == null) {
            return;
        }
        // The grid is cleared before the network check, so a null network leaves it empty, not
        // stale.
        grid.removeAllViews();
        tiles.clear();
        if (network == null) {
            return;
        }
        // Each tile is 104 dp square, pinned by the layout parameters below.
        int size = Utils.dp(Casa.instance, 104);
        for (Scene2 scene : network.getScenes()) {
            SceneTile tile = new SceneTile(Casa.instance, this);
            ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.scene, grid, false);
            tile.bind(scene, view, this, editing);
            tile.button.setOnClickListener(tile);
            grid.addView(view, new GridLayout.LayoutParams(new ViewGroup.LayoutParams(size, size)));
            tiles.add(tile);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("edit".equals(tag)) {
            // Edit mode needs manager access; on success the page is refreshed so the bar and
            // tiles change to edit mode.
            network.requestAccess(false, AccessRole.RoleManager, 1, success -> {
                if (success) {
                    editing = true;
                    Utils.refreshPage(this);
                }
            }, false);
        } else if ("done".equals(tag)) {
            editing = false;
            Utils.refreshPage(this);
        } else if ("add".equals(tag)) {
            showAddPopup();
        } else if ("timers".equals(tag)) {
            // The timers page gets this page's parent, and its network is set after it is shown.
            SchedulePage page = (SchedulePage) BasePage.createPage(SchedulePage.class.getName(), parentPage, null, null);
            UI.showPage(page, "SchedulePage", true, true);
            page.network = network;
        }
    }

    /**
     * The new-scene dialog: a name, then a tap on the kind of scene creates and opens it.
     */
    public final void showAddPopup() {
        RecyclerView recycler = new RecyclerView(Casa.instance);
        recycler.setId(R.id.scene_list);
        recycler.setLayoutManager(new LinearLayoutManager(Casa.instance));
        CharSequence[] kinds = {Utils.getString(Casa.instance, R.string.scenes_regular), Utils.getString(Casa.instance, R.string.scenes_animation), Utils.getString(Casa.instance, R.string.scenes_conditional)};
        SceneNameAdapter adapter = new SceneNameAdapter(Casa.instance, kinds);
        ClickHandler handler = new ClickHandler(this, recycler);
        adapter.listener = handler;
        recycler.setAdapter(adapter);
        // Only a cancel button is given; a kind is chosen by tapping it in the list, which
        // ClickHandler handles.
        AlertDialog.Builder builder = Utils.createDialog(Casa.instance, R.string.scenes_add, null, -1, null, -1, null, R.string.btn_cancel, null);
        builder.setView(recycler);
        handler.popup = new Utils.Popup();
        // The shown dialog is kept both on the handler and on the page's popup field.
        handler.popup.dialog = builder.show();
        popup = handler.popup;
    }

    @Override
    public void onGroupChanged(Scene2 scene) {
        // Any scene group change in the domain rebuilds the whole grid.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page listens only while resumed and is removed on pause, so a hidden page does not
        // rebuild.
        Casa.instance.domain.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Casa.instance.domain.removeListener(this);
    }
}
