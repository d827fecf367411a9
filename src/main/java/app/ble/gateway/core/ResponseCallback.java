/*
 * Chains one step of a DaliRequest. Null data for any command type past the first ordinal cancels
 * the request. Otherwise the next handler stores the data before processNext advances, so the
 * following step can see it. Null data with ordinal 0 still goes on to the next handler.
 */
package app.ble.gateway.core;

import app.model.Unit;
import app.network.command.CommandType;
import app.util.CasaLog;

public final class ResponseCallback implements DataHandler {
    public final DaliRequest session;
    public final DataHandler next;

    public ResponseCallback(DaliRequest session, DataHandler next) {
        this.session = session;
        this.next = next;
    }

    @Override
    public final void handle(Unit unit, CommandType cmdType, byte[] data) {
        DaliRequest session = this.session;
        DataHandler next = this.next;
        if (data == null && cmdType.ordinal() > 0) {
            CasaLog.info(session + " request failed");
            session.cancel("Request failed");
        }
        else {
            if (next != null) {
                next.handle(unit, cmdType, data);
            }
            session.processNext();
        }
    }
}
