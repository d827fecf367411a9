/*
 * Carries a progress fraction and optional product info to the feedback page. When run, it shows a
 * formatted progress status and, if info is present, shows that info with its name, version and
 * overwrite flag. All values are fixed at construction.
 */
package app.ui.handlers;

import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.Objects;

import org.json.JSONObject;

public final class FeedbackInfoRunnable implements Runnable {
    public final FeedbackPage page;
    public final float progress;
    public final JSONObject info;
    public final String name;
    public final String version;
    public final boolean overwrite;

    @Override
    public final void run(){
        FeedbackPage feedbackPage = this.page;
        float percent = this.progress;
        JSONObject feedbackInfo = this.info;
        String productName = this.name;
        String productVersion = this.version;
        boolean isOverwrite = this.overwrite;
        Objects.requireNonNull(feedbackPage);
        // progress is a fraction, so 0.5f becomes 50. The cast truncates, so 0.999f gives 99.
        int percentInt = (int)(percent * 100.0f);
        Casa casa = Casa.instance;
        int f = R.string.feedback_retrievingInfo;
        String message = Utils.formatString(casa, f, percentInt);
        feedbackPage.showStatus(message);
        // A null info means this run updates only the progress status.
        if (feedbackInfo != null) {feedbackPage.showInfo(productName, productVersion, isOverwrite, feedbackInfo);}
    }

    public FeedbackInfoRunnable(FeedbackPage feedbackPage, float progress, JSONObject info, String name, String version, boolean overwrite){
        page = feedbackPage;
        this.progress = progress;
        this.info = info;
        this.name = name;
        this.version = version;
        this.overwrite = overwrite;
    }
}
