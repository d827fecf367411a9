package app.ui.handlers;

import app.model.Scene;

/**
 * Takes the timer an EventPage hands back: an edited timer takes its values, a new one joins the
 * network. Null (cancel) changes nothing.
 */
public final class EventResultListener implements SceneEditPage.SceneCallback {
    public final SchedulePage page;

    public EventResultListener(SchedulePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(Scene result) {
        if (result != null) {
            if (page.editing != null) {
                page.editing.updateFrom(result);
                page.network.markChanged();
            } else {
                result.network = page.network;
                result.bumpVersion();
            }
        }
        page.editing = null;
    }
}
