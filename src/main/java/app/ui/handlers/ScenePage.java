/*
 * Lists, as tappable rows, every network other than the scene's own that a ControllerFilter built
 * on this page accepts. A tap on one copies the scene into that network and returns to the parent
 * page. setScene stores the scene together with its network's firmware grade in requiredGrade.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.FirmwareGrade;
import app.model.Network;
import app.model.Scene2;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The networks a scene can be copied to: those of the scene's firmware grade. A tap copies it.
 */
public class ScenePage extends RowListPage {
    public Scene2 scene;
    public FirmwareGrade requiredGrade;

    public void setScene(Scene2 scene) {
        this.scene = scene;
        // scene.network must be set here, or this line fails.
        this.requiredGrade = scene.network.firmwareGrade;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRows();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.scenes_copyToNetwork);
    }

    @Override
    public void setupViews() {
        if (rows == null || scene == null) {
            return;
        }
        rows.removeAllViews();
        ControllerFilter filter = new ControllerFilter(this);
        for (Network network : Casa.instance.domain.getNetworks()) {
            // The scene's own network is skipped, so the target is always another network.
            if (network != scene.network && filter.accept(network)) {
                TextView row = new TextView(Casa.instance);
                row.setText(network.name);
                row.setTag(network);
                row.setMinHeight(Utils.dp(Casa.instance, 48));
                row.setOnClickListener(this);
                rows.addView(row);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if ("back".equals(tag)) {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (tag instanceof Network) {
            Network target = (Network) tag;
            // The copy is initialised with zeros, the source scene's position and the target
            // network, then attached to the target.
            Scene2 copy = scene.copy();
            copy.init(0, 0, scene.position, target);
            target.attachScene(copy, 0, true);
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}
