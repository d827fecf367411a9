/*
 * Once a state result arrives, starts the two gear images spinning in opposite directions and then
 * starts the page's update process with the page as its controller. The success flag is not read,
 * so the same happens on either result.
 */
package app.ui.handlers;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ble.gateway.core.StateCallback;
import app.ble.gateway.core.UpdateProcess;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class GearAnimationCallback implements StateCallback {
    public final UpdatePage page;

    public GearAnimationCallback(UpdatePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(boolean success) {
        UpdatePage page = this.page;
        // An animation is started only when none is attached, so repeated results don't restart
        // the spin; a repeat count of -1 makes it loop without end.
        if(page.gearImage.getAnimation() == null) {
            Animation cw = AnimationUtils.loadAnimation(Casa.instance, R.anim.rotate_gear_cw);
            cw.setRepeatCount(-1);
            page.gearImage.startAnimation(cw);
        }

        if(page.gearImage2.getAnimation() == null) {
            Animation ccw = AnimationUtils.loadAnimation(Casa.instance, R.anim.rotate_gear_ccw);
            ccw.setRepeatCount(-1);
            page.gearImage2.startAnimation(ccw);
        }

        // The controller is assigned before start() is called.
        UpdateProcess process = page.updateSession;
        process.controller = page;
        process.start();
    }
}
