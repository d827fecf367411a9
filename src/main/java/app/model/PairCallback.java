/*
 * Chains a pairing step after another operation: whatever the result, onResult asks the first
 * network to pair with the second and passes the stored callback on, ignoring the incoming code
 * and object.
 */
package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

public final class PairCallback implements ResultCallback {
    public final Network fixture;
    public final Network otherFixture;
    public final ResultCallback callback;

    public PairCallback(Network fixture, Network otherFixture, ResultCallback callback) {
        this.fixture = fixture;
        this.otherFixture = otherFixture;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object obj) {
        fixture.pair(otherFixture, callback);
    }
}
