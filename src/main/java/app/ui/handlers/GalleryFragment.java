package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.Network;
import app.model.PhotoGallery;
import app.model.Site;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The photos of a network, one row each; a tap opens the photo in a PhotoEditPage.
 */
public class GalleryFragment extends BasePage {
    public Network network;
    public Site site;
    public PhotoEditPage currentEditor;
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

    public void bind(Network network, Site site) {
        this.network = network;
        this.site = site;
    }

    public void setChildPage(Fragment page) {
        childPage = page;
        if (page == null) {
            currentEditor = null;
        }
    }

    public void onEditModeChanged() {
        Utils.refreshPage(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(Casa.instance);
        list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void setupViews() {
        if (list == null || network == null) {
            return;
        }
        list.removeAllViews();
        synchronized (network.galleries) {
            for (PhotoGallery gallery : network.galleries) {
                LinearLayout row = Utils.createRow(Casa.instance, 72, 1);
                row.setTag(gallery);
                row.setOnClickListener(this);
                ImageView image = new ImageView(Casa.instance);
                if (gallery.selection != null) {
                    image.setImageBitmap(gallery.selection.getPlaceholder());
                }
                row.addView(image, Utils.dp(Casa.instance, 96), ViewGroup.LayoutParams.MATCH_PARENT);
                TextView name = new TextView(Casa.instance);
                name.setText(gallery.name);
                name.setTextColor(Utils.getColor(Casa.instance, R.color.listtext));
                row.addView(name);
                list.addView(row);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof PhotoGallery) {
            refreshGallery((PhotoGallery) view.getTag(), true);
        }
    }

    /**
     * Opens the photo; with show false only the list is redrawn.
     */
    public void refreshGallery(PhotoGallery gallery, boolean show) {
        CasaLog.info(this + " refreshGallery " + gallery + " show=" + show);
        if (!show || gallery == null) {
            Utils.refreshPage(this);
            return;
        }
        PhotoEditPage page = (PhotoEditPage) BasePage.createPage(PhotoEditPage.class.getName(), parentPage, null, null);
        UI.showPage(page, "PhotoEditPage", true, true);
        page.photo = gallery;
        page.pageHost = this;
        page.editMode = editing;
        currentEditor = page;
        setChildPage(page);
    }
}
