/*
 * Checks the response to a DALI setLock request and cancels the request with a reason when the
 * check fails.
 */
package app.ble.gateway.core;

public final class SetLockCallback
        implements DaliRequest.DoneListener {
    public final int lockValue;

    public SetLockCallback(int lockValue) {
        this.lockValue = lockValue;
    }

    @Override
    public final void onDone(DaliRequest request) {
        int value = this.lockValue;
        byte[] resp = request.getDataBytes();
        if (resp != null) {
            String err = null;
            // A reply must have at least two bytes and zero status flags, and its last two bytes
            // must be 3 and the lock value. For lockValue 7, a reply ending {3, 7} passes. A null
            // response skips every check.
            if ((resp.length < 2) || (request.statusFlags != 0)) {
                err = "setLock - len < 2 || status != OK";
            } else if ((resp[(resp.length - 2)] != 3) ||
                    (resp[(resp.length - 1)] != value)) {
                err = "setLock - DTR/DTR1 mismatch after I/O";
            }
            if (err != null) {
                request.cancel(err);
            }
        }
    }
}
