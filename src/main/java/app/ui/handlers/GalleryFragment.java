/*
 * Lists a network's photo galleries as rows in a scroll view and reacts to taps on them and on the
 * bar's buttons. Opening a row creates a PhotoEditPage, stores it as both currentEditor and
 * childPage, and shows it. Edit mode adds add and done buttons and a trash icon on each row.
 * Adding passes the picker intent to network.requestAccess with the manager role. onActivityResult
 * then decodes the pick into a new PlacePhoto and PhotoGallery, tells the UI, uploads when the
 * network has an id, and opens the new gallery. The network's lists are locked while read or
 * changed, and the page listens to the domain only while resumed.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.AccessRole;
import app.model.ModelEvent;
import app.model.Network;
import app.model.PhotoGallery;
import app.model.PlacePhoto;
import app.model.Site;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.io.InputStream;

/**
 * The photos of a network, one row each; a tap opens the photo in a PhotoEditPage. In edit mode a
 * photo picked from the phone is added (and goes to the cloud), and a row's trash deletes it.
 */
public class GalleryFragment extends BasePage {
    /**
     * The request code of the photo picker.
     */
    public static final int REQUEST_PHOTO = 1;
    public Network network;
    public Site site;
    /**
     * Set when an editor is opened from here and cleared by setChildPage(null); while it is set,
     * MainFragment leaves the gallery's edit mode alone.
     */
    public PhotoEditPage currentEditor;
    /**
     * Decides which bar buttons and row icons appear, and is handed to each editor opened from
     * here.
     */
    public boolean editing;
    /**
     * Shows the photo beside the gallery on large screens; null on phones.
     */
    public ContentPager pager;
    /**
     * The page opened from the gallery (a photo, or a unit picker of the photo), if any.
     */
    public Fragment childPage;
    public LinearLayout list;

    /**
     * Only stores the pair; setupViews and setupDialogButtons do nothing useful until network is
     * set.
     */
    public void bind(Network network, Site site) {
        this.network = network;
        this.site = site;
    }

    public void setChildPage(Fragment page) {
        childPage = page;
        // Closing the child also forgets the editor, so a closed editor no longer counts as open.
        if (page == null) {
            currentEditor = null;
        }
    }

    public void onEditModeChanged() {
        Utils.refreshPage(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list sits inside a ScrollView so long galleries can scroll; setupViews fills it
        // later.
        ScrollView scroll = new ScrollView(Casa.instance);
        list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.tab_gallery);
        // Without a network the bar shows only the title.
        if (network == null) {
            return true;
        }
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
        if (list == null || network == null) {
            return;
        }
        list.removeAllViews();
        // Iterating under the galleries lock keeps other code that locks the same list from
        // changing it mid-loop.
        synchronized (network.galleries) {
            for (PhotoGallery gallery : network.galleries) {
                LinearLayout row = Utils.createRow(Casa.instance, 72, 1);
                // The gallery as tag lets onClick tell a row tap apart from the string-tagged
                // buttons.
                row.setTag(gallery);
                row.setOnClickListener(this);
                ImageView image = new ImageView(Casa.instance);
                // A gallery with no selected photo gets an empty image view.
                if (gallery.selection != null) {
                    image.setImageBitmap(gallery.selection.getPlaceholder());
                }
                row.addView(image, Utils.dp(Casa.instance, 96), ViewGroup.LayoutParams.MATCH_PARENT);
                TextView name = new TextView(Casa.instance);
                name.setText(gallery.name);
                name.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
                row.addView(name);
                if (editing) {
                    ImageView trash = new ImageView(Casa.instance);
                    trash.setImageDrawable(Utils.getDrawable(Casa.instance, R.drawable.icon_trash));
                    // The trash icon carries only a string tag; onClick finds its gallery through
                    // the parent row's tag.
                    trash.setTag("trash");
                    trash.setOnClickListener(this);
                    row.addView(trash);
                }
                list.addView(row);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof PhotoGallery) {
            refreshGallery((PhotoGallery) tag, true);
        } else if ("edit".equals(tag)) {
            editing = true;
            onEditModeChanged();
        } else if ("done".equals(tag)) {
            editing = false;
            onEditModeChanged();
        } else if ("add".equals(tag)) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            // The picker intent is wrapped in StartActivityForResultAction with REQUEST_PHOTO, so
            // its result comes back to onActivityResult below.
            network.requestAccess(false, AccessRole.RoleManager, 1, new StartActivityForResultAction(this, pick, REQUEST_PHOTO), false);
        } else if ("trash".equals(tag)) {
            // The trash icon's parent is the row, and the row's tag is the gallery.
            deleteGallery((PhotoGallery) ((View) view.getParent()).getTag());
        }
    }

    /**
     * The picked photo becomes a new photo of the network, sent to the cloud, and is opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a content Uri are ignored.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        PlacePhoto photo = new PlacePhoto(network, 1, null);
        try (InputStream in = Casa.instance.getContentResolver().openInputStream(data.getData())) {
            synchronized (network.photos) {
                for (PlacePhoto other : network.photos) {
                    // The id rises to one above the highest existing id; for example, existing ids
                    // 3 and 7 raise it to at least 8.
                    photo.photoId = Math.max(photo.photoId, other.photoId + 1);
                }
                photo.setPhoto(BitmapFactory.decodeStream(in));
                network.photos.add(photo);
            }
        } catch (Exception e) {
            CasaLog.error(this + " add photo: " + e, e);
            return;
        }
        PhotoGallery gallery = new PhotoGallery(network);
        gallery.selection = photo;
        synchronized (network.galleries) {
            // The new gallery's position is its index at the end of the list, for example 3 when
            // three galleries exist.
            gallery.position = network.galleries.size();
            network.galleries.add(gallery);
        }
        network.markChanged();
        network.dispatchToUi(ModelEvent.photoWasAdded, gallery);
        // Only a network that has an id gets the upload.
        if (network.id != null) {
            Casa.instance.cloudConnector.uploadImage(photo, null);
        }
        // Posted with zero delay, so ShowItemRunnable runs after this result handling has
        // returned.
        Utils.postDelayed(Casa.instance, new ShowItemRunnable(this, gallery), 0);
    }

    /**
     * The photo leaves the network and the phone.
     */
    public void deleteGallery(PhotoGallery gallery) {
        // The selected photo's own delete runs first; a gallery without a selection is only
        // removed from the list.
        if (gallery.selection != null) {
            gallery.selection.deletePhoto();
        }
        synchronized (network.galleries) {
            network.galleries.remove(gallery);
        }
        network.markChanged();
        network.dispatchToUi(ModelEvent.photoWasRemoved, gallery);
        // The redraw rebuilds the rows without the removed gallery.
        Utils.refreshPage(this);
    }

    /**
     * The network changed, a photo came down among others: the rows are drawn again.
     */
    @Override
    public void onNetworkConnected(Network changed) {
        // Events about other networks are ignored.
        if (changed == network) {
            Utils.refreshPage(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between resume and pause keeps a hidden page from redrawing on domain
        // events.
        Casa.instance.domain.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Casa.instance.domain.removeListener(this);
    }

    /**
     * Opens the photo; with show false only the list is redrawn.
     */
    public void refreshGallery(PhotoGallery gallery, boolean show) {
        CasaLog.info(this + " refreshGallery " + gallery + " show=" + show);
        // A null gallery is treated like show false, so the list is only redrawn.
        if (!show || gallery == null) {
            Utils.refreshPage(this);
            return;
        }
        // The editor's parent is this page's own parentPage; it gets back to the gallery through
        // pageHost.
        PhotoEditPage page = (PhotoEditPage) BasePage.createPage(PhotoEditPage.class.getName(), parentPage, null, null);
        UI.showPage(page, "PhotoEditPage", true, true);
        page.photo = gallery;
        page.pageHost = this;
        page.editMode = editing;
        // Tracking the editor in both fields lets setChildPage(null) clear both together later.
        currentEditor = page;
        setChildPage(page);
    }
}
