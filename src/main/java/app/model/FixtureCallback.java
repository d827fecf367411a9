/*
 * Adapts a result callback to a network: every result code goes to handleResult on the network
 * given at construction, and the result object is ignored.
 */
package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

public final class FixtureCallback implements ResultCallback {
    public final Network fixture;

    public FixtureCallback(Network fixture) {
        this.fixture = fixture;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object obj) {
        fixture.handleResult(resultCode);
    }
}
