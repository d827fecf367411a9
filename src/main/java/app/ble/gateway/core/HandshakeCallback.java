/*
 * Checks and trims the handshake reply stored in a DeviceAction's payload once a state call
 * finishes. A failed call or a malformed payload sets the payload to null. A valid payload from a
 * target with a header loses its first byte.
 */
package app.ble.gateway.core;

public final class HandshakeCallback implements StateCallback {

    public final DeviceAction device;

    public HandshakeCallback(DeviceAction deviceAction) {
        this.device = deviceAction;
    }

    @Override
    public final void onResult(boolean success) {
        DeviceAction deviceAction = this.device;
        boolean valid = false;
        if (success) {
            byte[] payload = deviceAction.payload;
            // with a header the payload must start with 9 and carry more than the header byte
            if (payload != null && payload.length > (deviceAction.target.hasHeader ? 2 : 1) && (!deviceAction.target.hasHeader || payload[0] == 9)) {
                valid = true;
            }
        }
        // Examples with a header: [9, a, b] is valid and [9, a] is too short. Without a header, at
        // least two bytes are needed.
        if (!valid) {
            deviceAction.payload = null;
            return;
        }
        if (deviceAction.target.hasHeader) {
            byte[] payload = deviceAction.payload;
            // [9, a, b] becomes [a, b]. The length is at least 3 here, so the new array is never
            // empty.
            byte[] stripped = new byte[payload.length - 1];
            System.arraycopy(payload, 1, stripped, 0, payload.length - 1);
            deviceAction.payload = stripped;
        }
    }
}
