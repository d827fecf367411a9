/*
 * Completion listener for an address move that changes no state and only logs the move, e.g.
 * "Moved A3 --> A7" for 3 and 7.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

public final class AddressMoveHandler implements DaliRequest.DoneListener {

    public final int fromAddress;
    public final int toAddress;

    public AddressMoveHandler(int a_from, int b_to) {
        fromAddress = a_from;
        toAddress = b_to;
    }

    @Override
    public void onDone(DaliRequest request) {
        CasaLog.info("Moved A" + fromAddress + " --> A" + toAddress);
    }
}
