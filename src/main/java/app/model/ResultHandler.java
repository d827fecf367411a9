/*
 * Handles a login result for a Network: success clears retryOnUnauthorized; unauthorized drops the
 * session and, if retry is enabled and credentials exist, calls retryLogin and returns early.
 * Every other path passes the result to handleLoginResult.
 */
package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

/**
 * Implement result callback.
 */
public final class ResultHandler implements ResultCallback
{
    public final Network owner;

    /**
     * Initialize result callback.
     */
    public ResultHandler(Network owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onResult(ResultCode result, Object context)
    {
        final Network owner = this.owner;

        if (result == ResultCode.ResultOk)
        {
            owner.retryOnUnauthorized = false;
        }
        else if (result == ResultCode.ResultUnauthorized)
        {
            owner.session = null;

            if (owner.retryOnUnauthorized)
            {
                if (owner.credentials != null)
                {
                    owner.retryLogin();

                    return;
                }
            }
        }

        owner.handleLoginResult(result);
    }
}
