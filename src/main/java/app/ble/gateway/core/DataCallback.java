/*
 * Forwards a request's payload to a ChunkWriter when the request succeeds.
 */
package app.ble.gateway.core;

public final class DataCallback
        implements StateCallback {
    public final DeviceConnection device;
    public final DeviceAction request;
    public final ChunkWriter callback;

    public DataCallback(DeviceConnection device, DeviceAction request, ChunkWriter callback) {
        this.device = device;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean ok) {
        // On failure or a null payload, the device is cleaned up and writeChunk(null) is sent. A
        // non-null writer therefore receives either the payload or null.
        if (ok) {
            byte[] data = this.request.payload;
            if (data != null) {
                if (this.callback != null) {
                    this.callback.writeChunk(data);
                }
                return;
            }
        }
        this.device.cleanup();
        if (this.callback != null) {
            this.callback.writeChunk(null);
        }
    }
}
