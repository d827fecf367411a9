/*
 * Handles the end of one device type check: status flags of zero mean supported, so "DT" plus the
 * number goes into the shared log and the type is added to the device and reported; otherwise the
 * type is removed.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;
import app.util.Utils;

/**
 * DALI: listener for a device type (DTx) support check
 *
 */
public final class DeviceTypeCheck implements DaliRequest.DoneListener {

	@Override
	public final void onDone(DaliRequest ior) {
	    boolean supported = false;

	    int dt = deviceType;
		StringBuilder logb = log;
		DaliDevice device = this.device;
		DeviceListener listener = this.listener;

		int statusFlags = ior.statusFlags;

		byte[] data = ior.getDataBytes();

	    if  (statusFlags == 0) {
	        supported = true;
	        CasaLog.debug("Check DT" + dt + ": supported [v:" + Utils.toHex(data) + "]");
	        logb.append("DT").append(dt);
	    } else {
	        // Flags above 1 or no reply data are logged as an error, not as a plain "not
	        // supported".
	        if  (statusFlags > 1 || data == null || data.length == 0)
	            CasaLog.debug("ERR checking DT" + dt );
	        else
	            CasaLog.debug("Check DT" + dt + ": not supported");
	    }
	    String dts = String.valueOf(dt);
	    if  (supported) {
	    	if  (device != null) {
		    	device.addDeviceType(dts);
		        if (listener != null)
		            listener.setProperty(device, "device_type", device.getDeviceTypes());
	    	}
	    } else {
	    	if  (device != null)
	    		device.removeDeviceType(dts);
	    }
		// Resetting the request and its counters lets the same request carry the next check.
		ior.reset();
		ior.resetCounters();
	}

	public final DaliDevice device;
	public final int deviceType;

	public final StringBuilder log;

	public final DeviceListener listener;

	public DeviceTypeCheck(int dt, StringBuilder logb, DaliDevice bd, DeviceListener lis) {
		this.deviceType = dt;
		this.log = logb;
		this.device = bd;
		this.listener = lis;
	}

}
