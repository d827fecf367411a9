/*
 * On a network change, hands the invite token to the cloud as a site role task. When the inputs
 * are incomplete, it reports ResultFailed to the optional callback instead.
 */
package app.ui.handlers;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.cloud.callback.SetSiteRoleTask;
import app.model.Network;
import app.model.SceneChangeListener;
import app.model.Site;

public final class CloudSendCallback implements SceneChangeListener {

    public final EmailInvitePage screen;
    public final String token;

    public final ResultCallback callback;

    public CloudSendCallback(EmailInvitePage screen, String token, ResultCallback callback) {
        this.screen = screen;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public final void onChange(Network it) {
        EmailInvitePage page = this.screen;
        String token = this.token;
        ResultCallback callback = this.callback;
        CloudConnector cloud = page.gateway.cloudConnector;
        Site site = page.site;
        Network network = page.network;
        // Fails when a site is set but the cloud domain has no user, when there is neither a site
        // nor a network with an id, or when the token is null. Here && binds tighter than ||.
        if (site != null && cloud.domain.user == null || site == null && (network == null || network.id == null) || token == null) {
            if (callback != null) {
                callback.onResult(ResultCode.ResultFailed, null);
            }
        } else {
            SetSiteRoleTask task = new SetSiteRoleTask(cloud, site, network, token, callback);
            // The task goes through checkConnection rather than running here directly.
            cloud.checkConnection(task);
        }
    }
}
