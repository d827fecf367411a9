package app.ui.handlers;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.CasaLog;
import app.util.Utils;

public final class DeleteResultCallback implements ResultCallback {
    public final UserPrivilegesFragment owner;
    public final int alertId;

    public DeleteResultCallback(UserPrivilegesFragment owner, int alertId) {
        this.owner = owner;
        this.alertId = alertId;
    }

    @Override
    public final void onResult(ResultCode code, Object value) {
        // Progress is hidden on every result. An alert appears only on failure and only when
        // alertId is not -1, which means no alert; a success redraws the page.
        CasaLog.info(owner + " delete result=" + code);
        owner.hideProgress();
        if (code == ResultCode.ResultOk) {
            // the page shows the account without the entry
            Casa.instance.runOnUiThread(new UiRefreshTask(Casa.instance.ui));
        } else if (alertId != -1) {
            Utils.dialogShowing = false;
            Utils.showDialog(Casa.instance, "UserPrivilegesPageAlert", alertId, R.string.btn_ok, null, -1, null);
        }
    }

}
