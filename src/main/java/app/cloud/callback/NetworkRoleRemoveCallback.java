/*
 * Completes leaving a site. It finds the user's access entry whose extension is this exact Site
 * object, removes it with removeSite, and reports ResultOk with the raw response.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import app.model.AccessControl;
import app.model.Site;
import app.model.UserAccount;

public final class NetworkRoleRemoveCallback implements ResponseCallback {
    public final CloudConnector connector;
    public final Site role;
    public final ResultCallback callback;

    public NetworkRoleRemoveCallback(CloudConnector connector, Site role, ResultCallback callback) {
        this.connector = connector;
        this.role = role;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object arg) {
        // remove the access entry of this site from the local user data
        Domain domain = connector.domain;
        Site role = this.role;
        ResultCallback callback = this.callback;
        UserAccount user = domain.user;
        AccessControl matchedAc = null;
        for (AccessControl ac : user.sites) {
            // Matching is by object identity, so only the Site instance stored in the entry
            // matches. An equal but separate Site object is not found, and nothing is removed.
            if (ac.extension == role) {
                matchedAc = ac;
                break;
            }
        }
        if (matchedAc != null) {
            user.removeSite(matchedAc);
        }
        if (callback != null) {
            callback.onResult(ResultCode.ResultOk, arg);
        }
    }
}
