/*
 * Delivers a cloud access-list result to EmailInvitePage, and the key decides the path. For
 * ResultOk with a List, the list is stored as accessList first. A null key reports true to
 * resultCallback and shows the empty state when the list is empty. An empty key finishes the page.
 * Any other key is matched against the email of each entry whose extension is a UserAccount. Any
 * other result, or data that is not a List, navigates back to parentPage when a key is present and
 * otherwise reports false.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import java.util.List;
import java.util.Objects;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.ResultCode;
import app.model.AccessControl;
import app.model.JsonExportable;
import app.model.UserAccount;
import app.util.Utils;

public final class ResultDispatchTask implements Runnable {
    public final EmailInvitePage owner;
    public final ResultCode result;
    public final Object data;
    public final String key;

    public ResultDispatchTask(EmailInvitePage controller, ResultCode resultCode, Object obj, String str) {
        this.owner = controller;
        this.result = resultCode;
        this.data = obj;
        this.key = str;
    }

    @Override public final void run() {
        EmailInvitePage owner = this.owner;
        ResultCode result = this.result;
        Object data = this.data;
        String key = this.key;
        Objects.requireNonNull(owner);
        // The cast is unchecked, so any element that is not an AccessControl only fails inside the
        // loop below.
        if (result == ResultCode.ResultOk && (data instanceof List)) {
            owner.accessList = (List<AccessControl>)data;
            if (key == null || key.isEmpty()) {
                // The key is null or empty at this point, and this test separates the empty case,
                // which finishes the page, from the null case.
                if (key != null)
                    Utils.finishPage(owner);
                else {
                    StateCallback callback = owner.resultCallback;
                    if (callback != null)
                        callback.onResult(true);
                    if (owner.accessList.isEmpty())
                        owner.showEmptyState();
                }
            } else {
                for (AccessControl accessControl : owner.accessList) {
                    JsonExportable jsonExportable = accessControl.extension;
                    if (jsonExportable instanceof UserAccount) {
                        if (key != null && key.equals(((UserAccount)jsonExportable).email)) {
                            if (owner.getHostActivity() != null)
                                Utils.finishPage(owner);
                            owner.showAccess(accessControl);
                            return;
                        }
                    }
                }
            }
        } else if (key != null)
            Utils.navigate(Casa.instance, owner.parentPage, owner);
        else {
            StateCallback callback = owner.resultCallback;
            if (callback != null)
                callback.onResult(false);
        }
    }
}
