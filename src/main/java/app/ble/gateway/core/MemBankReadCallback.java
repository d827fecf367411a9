/*
 * Completes a DALI memory-bank read. It logs the range, passes the data bytes to the DataListener
 * when the status flags are zero, and then resets the request and its counters.
 */
package app.ble.gateway.core;

import app.util.CasaLog;

public final class MemBankReadCallback implements DaliRequest.DoneListener {
    public final int bank;
    public final int start;
    public final int length;
    public final DaliRequest.DataListener callback;

    public MemBankReadCallback(int bank, int start, int length, DaliRequest.DataListener callback) {
        this.bank = bank;
        this.start = start;
        this.length = length;
        this.callback = callback;
    }

    @Override
    public final void onDone(DaliRequest request) {
        int bank = this.bank;
        int start = this.start;
        int length = this.length;
        DaliRequest.DataListener listener = this.callback;
        // The logged range is inclusive: start 4 and length 3 print [4..6].
        CasaLog.info("DALIRequest: READ Membank FINISHED: #" + bank + " [" + start + ".." + (start + length - 1) + "], request:" + request);
        // A null listener or any nonzero status flag only logs.
        if (listener == null || request.statusFlags != 0) {
            CasaLog.info("MB read failed: " + request);
        } else {
            listener.onData(request.getDataBytes());
        }
        // The reset runs on success and on failure alike.
        request.reset();
        request.resetCounters();
    }
}
