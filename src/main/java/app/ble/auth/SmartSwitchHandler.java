/*
 * Works out which unit and input type an identify response refers to and reports them to the
 * marker, which is cast to UnitIdentifyCallback. A missing unit or reader reports null for both.
 * Byte 1 of the buffer is a local ID that is looked up on the gateway, and byte 0 indexes
 * InputType.VALUES. For example, the bytes {2, 5} report the unit with local ID 5 and
 * InputType.VALUES[2].
 */
package app.ble.auth;

import app.ble.gateway.core.Marker;
import app.core.DeviceListenerAdapter;
import app.model.Unit;
import app.ui.handlers.UnitIdentifyCallback;
import app.util.ByteReader;
import app.ble.gateway.core.InputType;

import java.util.Objects;

public final class SmartSwitchHandler implements ResponseHandler {
    public final GatewayRequestHandler handler;
    public final Marker callback;

    public SmartSwitchHandler(GatewayRequestHandler handler, Marker marker) {
        this.handler = handler;
        this.callback = marker;
    }

    @Override
    public final boolean onResponse(Unit unit, Task task, ByteReader reader) {
        Unit unitByLocalID;
        int i = 0;
        DeviceListenerAdapter deviceListenerAdapter = handler;
        Marker marker = callback;
        Objects.requireNonNull(deviceListenerAdapter);
        // Only this branch reports nulls; when there is no marker, nothing is reported.
        if (unit == null || reader == null) {
            if (marker != null) {
                ((UnitIdentifyCallback) marker).onUnitFound(null, null);
            }
        } else {
            byte[] bytes = reader.getBuffer();
            if (marker != null) {
                if (bytes != null && bytes.length > 1) {
                    // Byte 1 is the local ID looked up on the gateway and defaults to 0.
                    i = bytes[1] & 0xff;
                }
                // For a buffer of zero or one byte, the unit with local ID 0 is looked up.
                unitByLocalID = deviceListenerAdapter.gateway.getUnit(i);
                // Byte 0 is signed, so raw values from 128 to 255 read as negative and leave
                // inputType null. An index at or past VALUES.length also leaves it null.
                byte inputIndex = -1;
                if (bytes != null && bytes.length > 0) {
                    inputIndex = bytes[0];
                }
                InputType inputType = null;
                InputType smartSwitch = InputType.InputTypeSmartSwitch;
                if (inputIndex >= 0) {
                    InputType[] values = InputType.VALUES;
                    if (inputIndex < values.length) {
                        inputType = values[inputIndex];
                    }
                }
                ((UnitIdentifyCallback) marker).onUnitFound(unitByLocalID, inputType);
                return true;
            } else {
                return true;
            }
        }
        return true;
    }
}
