/*
 * Lists every network mode as a row, giving the opening mode page's current mode the highlight
 * colour and the rest the list colour. Each row gets a TagSelectListener that hands the pick back.
 * refreshPage must be set before setupViews for the highlight to show.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.NetworkMode;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The network modes to pick one from; the pick goes to the mode page that opened this one.
 */
public class TagSelectPage extends RowListPage {
    public NetworkModePage refreshPage;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRows();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.networkMode_title);
    }

    /**
     * Does not call the superclass, so none of its action bar buttons are added.
     */
    @Override
    public void addButtons(ActionBarHost bar) {
    }

    @Override
    public void setupViews() {
        rows.removeAllViews();
        for (NetworkMode mode : NetworkMode.VALUES) {
            TextView row = addRow(NetworkModePage.describeMode(Casa.instance, mode), mode);
            row.setTextColor(Utils.getColor(Casa.instance, refreshPage != null && mode == refreshPage.mode ? R.color.highlightColor : R.color.listtext));
            row.setOnClickListener(new TagSelectListener(this));
        }
    }
}
