package app.ble.auth;

import app.ble.gateway.core.auth.AuthCallback;
import app.model.Unit;

/**
 * A gateway link that carries requests to a unit and their answers.
 */
public interface AuthChannel {
    void sendPacket(byte[] data, Unit unit, AuthCallback.Listener listener, int type);
}
