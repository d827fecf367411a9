/*
 * Shows and hides a sync status overlay that fades in and out. Show and hide requests are counted
 * in feedbackCount, so only the first show and the last matching hide reach the UI. A hide can be
 * delayed and can carry a callback that runs just before the fade-out. Work reaches the UI thread
 * through runnables that repost themselves once, and offPending lets a show that arrives before a
 * queued hide has run cancel that hide.
 */
package app.ui.handlers;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.ble.gateway.core.StateCallback;
import app.model.EventPoster;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;
import app.log.format.LogMessages;

public final class SyncFeedbackOverlay extends Animator2 {
    @SuppressLint("StaticFieldLeak")
    public static SyncFeedbackOverlay instance;

    /**
     * Inflated in the constructor; its tag holds the fade animator.
     */
    public View feedbackView;
    /**
     * Count of shows not yet matched by a hide; it never goes below zero.
     */
    public int feedbackCount;
    /**
     * Set when the last hide is accepted, and cleared when that hide runs or a new show cancels
     * it.
     */
    public boolean offPending;
    /**
     * Run with true just before an accepted hide fades the view out, then cleared.
     */
    public StateCallback pendingCallback;

    public SyncFeedbackOverlay(Casa casa) {
        super(casa);

        LayoutInflater inflater = casa.getLayoutInflater();
        View feedback = inflater.inflate(R.layout.syncfeedback, null);
        TextView label = (TextView)feedback.findViewById(R.id.sync_label);
        label.setText("");
        // The view starts fully transparent, and a 400 ms alpha animator from 0 to 1 is kept as
        // the view's tag.
        feedback.setAlpha(0.0f);
        ObjectAnimator fader = ObjectAnimator.ofObject(feedback, "alpha", new FloatEvaluator(), new Float[]{0.0f, 1.0f});
        fader.setDuration(400);
        feedback.setTag(fader);
        feedbackView = feedback;
    }

    public void syncFeedback(Network network, boolean flag) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // While a BasePage is on top and its isVisible() holds, nothing is shown or hidden.
        if (page instanceof BasePage && page.isVisible()) {
            return;
        }
        LogMessages.logBuilder(new StringBuilder().append(this).append(" syncFeedback ").append(flag).append(" network="), network.name);
        if (flag) {
            String title = network.name;
            // A null network name becomes an empty string in the updating message.
            if (title == null) {
                title = "";
            }
            showMessage(Utils.formatString(activity, R.string.sync_updating, new Object[]{title}));
        } else {
            // Turning the overlay off waits 2000 ms before the fade and carries no callback.
            hideFeedback(2000, null);
        }
    }

    public void resetFeedback(int delay) {
        // There is nothing to reset when no view exists or nothing is shown.
        if (feedbackView == null || feedbackCount <= 0) {
            return;
        }
        // Forcing the count to 1 makes the next hide the last one, so one call hides the overlay
        // however many shows are nested. For example, a count of 3 becomes 1, then 0.
        feedbackCount = 1;
        hideFeedback(delay, null);
    }

    public void hideFeedback(int delay, StateCallback callback) {
        LogMessages.logBuilderInt(new StringBuilder().append(this).append(" hideFeedback view=").append(feedbackView).append(" offdelay=").append(delay).append(" m_feedbackCount="), feedbackCount);
        // A later hide that is not dropped replaces a callback that has not run yet.
        if (feedbackCount > 0) {
            pendingCallback = callback;
        }
        // When the count is already 0, the callback is not stored and showFeedback returns at
        // once, so that callback never runs.
        showFeedback(feedbackView, false, delay);
    }

    public void showMessage(CharSequence message) {
        // The message display is handed to a ShowMessageRunnable on the UI thread.
        activity.runOnUiThread(new ShowMessageRunnable(this, message));
    }

    public void showFeedback(View details, boolean show, int delayMs){
        CasaLog.info(this + " doShowFeedback view=" + details + " on=" + show + " offdelay=" + delayMs + " count=" + feedbackCount + " foff=" + offPending);
        // A hide with nothing shown is dropped, so unmatched hides cannot push the count below
        // zero.
        if (!show && feedbackCount <= 0) {
            return;
        }
        // nested requests are counted; only the first show and the last hide are acted on
        if ((feedbackCount += (show ? 1 : -1)) < 0){ feedbackCount = 0; }
        // Worked example: two shows take the count from 0 to 1 to 2, and only the first gets past
        // here. Two hides take it to 1, then 0, and only the second gets past.
        if (feedbackCount != (show ? 1 : 0)) {
            return;
        }
        // Marks a hide as queued, and the runnable checks this flag before acting.
        if (!show){ offPending = true; }
        else if (offPending) {
            // A show that arrives while a hide is still queued cancels that hide and returns,
            // leaving the overlay as it is.
            offPending = false;
            return;
        }
        // first run only hops onto the UI thread, the second run does the work
        Runnable showRunnable = new Runnable(){
            // Shared by both runs of this runnable; it is false on the first run.
            public boolean posted;

            @Override
            public void run(){
                if (posted){
                    CasaLog.info(this + " on ui thread foff=" + offPending + " on=" + show);
                    if (!show) {
                        // A hide that a later show cancelled finds offPending false and does
                        // nothing.
                        if (!offPending){ return; }
                        offPending = false;
                        StateCallback cb = pendingCallback;
                        if (cb != null) {
                            // The callback gets true before the fade-out animation starts.
                            cb.onResult(true);
                            pendingCallback = null;
                        }
                    }
                    animateVisibility(details, show, true);
                    return;
                }
                posted = true;
                CasaLog.info(this + " to ui thread");
                activity.runOnUiThread(this);
            }
        };
        // Only a hide with a nonzero delay goes through EventPoster.handler. Its first run then
        // reposts itself to the UI thread.
        if (!show && delayMs != 0){
            EventPoster.handler.postDelayed(showRunnable, delayMs);
            return;
        }
        // Shows and undelayed hides go straight to runOnUiThread, and the first run reposts once
        // more before the work happens.
        activity.runOnUiThread(showRunnable);
    }
}
