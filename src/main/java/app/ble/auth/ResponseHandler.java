package app.ble.auth;

import app.model.Unit;
import app.util.ByteReader;

/**
 * Handles the answer to a Task; a null unit means the request failed.
 */
public interface ResponseHandler {
    boolean onResponse(Unit unit, Task task, ByteReader reader);
}
