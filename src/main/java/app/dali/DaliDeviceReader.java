package app.dali;

import android.util.Log;

import app.ble.gateway.core.DaliRequest;
import app.model.Attributes;
import app.util.CasaLog;

/**
 * Queues and executes related IO operations for a DALI device through the DALI bus.
 * A single active request is used; callbacks are appended to it.
 */
public class DaliDeviceReader {
	
	/**
	 * Created lazily on first getIo call and shared by all later callers until cancelDaliIO clears
	 * it.
	 */
	public DaliDevice device;
	public DaliRequest io;
	public DeviceListener listener;
	public boolean active;

	public DaliDeviceReader(DaliDevice device) {
		this.device = device;
		this.io = null;
		this.listener = null;
		this.active = true;
	}

	// if I/O not started yet, create a new request on the device's bus
    public DaliRequest getIo() {
		// Only the first call creates a request; the bus request is built with true and a callback
		// that gets this reader.
		if (io == null) {
			CasaLog.infoWithTime("DALIDeviceReader: NO ACTIVE I/O YET");
			io = device.bus.queueRequest(true,new ActiveIoClearCallback(this));
			io.label = "DALIDeviceReader";
		}
		return io;
	}
    
	// append a callback to active I/O: can only be called after getIo() is called to ensure active I/O
	public void appendCallback(Runnable callback) {
		if (io == null) {
            if (CasaLog.enabled) Log.w("CASA", CasaLog.threadTag() + "DALIDeviceReader: appendCallback for null I/O");
		}
		// Null callbacks are ignored, and without an active request the callback is dropped after
		// the warning.
		if ((callback != null) && (io != null)) {
			io.enqueueCallback(new DeviceReadyCallback(this,callback));
		}
	}

	/**
	 * Appends to the given request instead of the active one, so io must be non-null whenever
	 * callback is.
	 */
	public void appendIoCallback(DaliRequest io, Runnable callback) {
		if (callback != null) {
			io.enqueueCallback(new DeviceFlagCallback(this,callback));
		}
	}
	
	public void unsupportedCallback(Runnable callback) {
		throw null;
	}
	
	public void clearCallbacks(Runnable callback) {
		appendCallback(null);
	}
	
	public void resetCallbacks(Runnable callback) {
		appendCallback(null);
	}

	/**
	 * Does nothing when no request is active; afterwards the next getIo call builds a new request.
	 */
	public void cancelDaliIO() {
		if ((io != null) && (device != null)) {
			CasaLog.info(io.label + ": cancelDaliIO");
			active = false;
			device.bus.finishRequest(io,false);
			io = null;
		}
	}
	
    public void notifyChange(String label, Object value, String description) {
		Attributes dev = device;
		if ((dev != null) && dev.putValue(value,label)) {
			dev.setChanged(true);
		}
		// The listener is called even when putValue returned false and the device was not marked
		// changed.
		DeviceListener cb = listener;
    	if (cb != null) {
    		cb.setPropertyWithUnit(device, label, value, description);
		}
    }
    
}
