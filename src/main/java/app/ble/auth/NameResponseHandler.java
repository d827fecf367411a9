/*
 * Stores a response as a unit parameter value: the Parameter formats the reader's buffer into a
 * string. With no reader an empty string is stored, and with no unit nothing is stored.
 */
package app.ble.auth;

import app.model.Parameter;
import app.model.Unit;
import app.util.ByteReader;

public final class NameResponseHandler implements ResponseHandler {

    public final Parameter resolver;

    public NameResponseHandler(Parameter parameter) {
        this.resolver = parameter;
    }

    @Override
    public final  boolean onResponse(Unit unit, Task task, ByteReader reader) {
        Parameter parameter = resolver;
        String str = reader != null ? parameter.formatBytes(reader.getBuffer()) : "";
        if (unit != null) {
            unit.setParameterValue(str, parameter);
        }
        return true;
    }
}
