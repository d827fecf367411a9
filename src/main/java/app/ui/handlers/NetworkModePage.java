/*
 * Shows a network's radio mode in one tappable row and commits a new choice only on done.
 * setNetwork copies the network's mode into the page's own mode field, and refresh shows that
 * field and rebuilds the action-bar buttons. A tap on the row opens a TagSelectPage that is given
 * this page as its refreshPage. Cancel leaves the network untouched; done writes the mode back,
 * marks the network changed and returns to the parent page.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.Network;
import app.model.NetworkMode;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The radio mode of a network: a tap on it opens the modes to pick from, done stores the pick.
 */
public class NetworkModePage extends RowListPage {
    public Network network;
    public NetworkMode mode;
    public boolean modeChanged;
    public TextView modeLabel;

    public static String describeMode(Casa casa, NetworkMode mode) {
        // This removes the first 11 characters, which is the length of NetworkMode, so a constant
        // named NetworkModeX reads as X. A constant whose name is shorter than 11 characters would
        // throw StringIndexOutOfBoundsException.
        return mode.name().substring("NetworkMode".length());
    }

    public void setNetwork(Network network) {
        this.network = network;
        // The page works on its own copy of the value, so leaving through cancel changes nothing.
        this.mode = network.mode;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createRows();
        modeLabel = new TextView(Casa.instance);
        modeLabel.setTag("mode");
        modeLabel.setMinHeight(Utils.dp(Casa.instance, 48));
        modeLabel.setOnClickListener(this);
        // The label is added to the rows that createRows just made, and those rows are the page's
        // whole view.
        rows.addView(modeLabel);
        return rows;
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.networkMode_title);
    }

    @Override
    public void addButtons(ActionBarHost bar) {
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_cancel), "back", null, this, true);
        // Whether done is enabled follows modeChanged at the moment the buttons are built; refresh
        // builds them again.
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_done_android), "done", null, this, modeChanged);
    }

    @Override
    public void setupViews() {
        refresh();
    }

    public void refresh() {
        // The label is missing before createView has run, and mode is null until setNetwork has
        // run.
        if (modeLabel != null && mode != null) {
            modeLabel.setText(describeMode(Casa.instance, mode));
        }
        // The buttons are rebuilt on every refresh so the done button's state follows modeChanged.
        setupDialogButtons(false);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("done".equals(tag)) {
            // The picked mode reaches the network only in this branch.
            network.mode = mode;
            network.markChanged();
            Utils.navigate(Casa.instance, parentPage, this);
        } else if ("mode".equals(tag)) {
            TagSelectPage page = (TagSelectPage) BasePage.createPage(TagSelectPage.class.getName(), this, view, null);
            UI.showPage(page, "TagSelectPage", true, true);
            page.refreshPage = this;
        }
    }
}
