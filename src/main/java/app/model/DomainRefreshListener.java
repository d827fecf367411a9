/*
 * Result callback that ignores the result code and payload and, on every result, posts a
 * UiRefreshTask for the domain's UI onto the activity's UI thread.
 */
package app.model;

import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.UI;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.ui.handlers.UiRefreshTask;

public final class DomainRefreshListener implements ResultCallback {
    public final Domain	domain;

    public DomainRefreshListener(Domain domain) {
        this.domain = domain;
    }

    @Override
    public final void onResult(ResultCode code, Object result) {
        UI ui = this.domain.casa.ui;
        ui.activity.runOnUiThread(new UiRefreshTask(ui));
    }
}
