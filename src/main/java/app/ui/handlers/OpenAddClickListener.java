/*
 * Handles a tap on an add option in the scene-name list. It builds a new animation, conditional or
 * regular scene for the fragment's site or network, names it from the list's name field, opens it
 * after a short delay and dismisses the popup. The adapter's listener must be a
 * SceneGridFragment.ClickHandler, or the cast fails.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

import app.model.AnimationScene;
import app.model.AnimationSiteScene;
import app.model.ConditionalScene;
import app.model.ConditionalSiteScene;
import app.model.DateType;
import app.model.EventPoster;
import app.model.Network;
import app.model.RegularScene;
import app.model.RegularSiteScene;
import app.model.Scene2;
import app.model.SceneCondition;
import app.model.ScheduleTime;
import app.model.Site;
import app.util.CasaLog;
import app.util.Utils;

public final class OpenAddClickListener implements View.OnClickListener {
    public final SceneNameAdapter adapter;
    public final int position;

    public OpenAddClickListener(SceneNameAdapter sceneNameAdapter, int i) {
        this.adapter = sceneNameAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        SceneNameAdapter sceneNameAdapter = this.adapter;
        int i = this.position;
        SceneNameAdapter.ItemClickListener itemClickListener = sceneNameAdapter.listener;
        if (itemClickListener != null) {
            // Positions are shifted by one. Position 2 gives type 1 (animation), position 3 gives
            // type 2 (conditional), and any other position gives a regular scene.
            int addType = i - 1;
            SceneGridFragment.ClickHandler clickHandler = (SceneGridFragment.ClickHandler) itemClickListener;
            // The name comes from the holder at adapter position 0. It stays null when that row
            // has no laid-out holder, for instance when it is scrolled off screen.
            SceneNameAdapter.SceneNameHolder nameHolder = (SceneNameAdapter.SceneNameHolder) clickHandler.recycler.findViewHolderForAdapterPosition(0);
            String name = null;
            if (nameHolder != null) {
                name = nameHolder.nameField.getText().toString();
            }
            CasaLog.info("openAddUI: " + addType + " name=" + name);
            Scene2 scene;
            if (addType == 1) {
                SceneGridFragment fragment = clickHandler.fragment;
                Site site = fragment.site;
                if (site != null) {
                    // Site scenes take the site and 0, while network scenes take the fragment's
                    // network.
                    scene = new AnimationSiteScene(site, 0, Casa.instance.domain);
                } else {
                    scene = new AnimationScene(fragment.network, Casa.instance.domain);
                }
            } else if (addType == 2) {
                SceneGridFragment fragment = clickHandler.fragment;
                Network network = fragment.network;
                Casa casa = Casa.instance;
                // A true result from checkAccess stops here, so no conditional scene is created,
                // opened or named, and the popup stays.
                if (UI.checkAccess(network, fragment, new View(casa), 5)) {
                    return;
                }
                SceneGridFragment currentFragment = clickHandler.fragment;
                Site site = currentFragment.site;
                ConditionalScene conditionalScene;
                if (site != null) {
                    conditionalScene = new ConditionalSiteScene(site, 0, Casa.instance.domain);
                } else {
                    conditionalScene = new ConditionalScene(currentFragment.network, Casa.instance.domain);
                }
                scene = conditionalScene;
                // default schedule: weekdays at 8:00 and 18:00
                SceneCondition morningCondition = new SceneCondition(scene.domain.casa);
                ScheduleTime morningTime = morningCondition.cache;
                DateType dateType = DateType.DateTypeWeekdays;
                morningTime.dateType = dateType;
                morningTime.weekdays = ScheduleTime.ALL_DAYS_MASK;
                morningTime.hour = 8;
                morningTime.minute = 0;
                conditionalScene.onConditionAdded(morningCondition);
                SceneCondition eveningCondition = new SceneCondition(scene.domain.casa);
                ScheduleTime eveningTime = eveningCondition.cache;
                eveningTime.dateType = dateType;
                eveningTime.weekdays = ScheduleTime.ALL_DAYS_MASK;
                eveningTime.hour = 18;
                eveningTime.minute = 0;
                conditionalScene.onConditionAdded(eveningCondition);
            } else {
                SceneGridFragment fragment = clickHandler.fragment;
                Site site = fragment.site;
                if (site != null) {
                    scene = new RegularSiteScene(site, 0, Casa.instance.domain);
                } else {
                    scene = new RegularScene(fragment.network, Casa.instance.domain);
                }
            }
            scene.setName(name);
            // Opening is posted 100 ms later instead of running inline. The popup is dismissed
            // right after posting, before the scene opens.
            EventPoster.handler.postDelayed(new NetworkOpenRunnable(clickHandler, scene), 100L);
            Utils.Popup popup = clickHandler.popup;
            if (popup != null) {
                Utils.dismiss(popup);
            }
        }
    }
}
