/*
 * Handles the reply to a DALI status query for one device. A missing or flagged reply marks the
 * device in error. Otherwise the first data byte becomes its status, and bytes 1 and 2 become its
 * group mask. In every case the detail page is then asked to show the device.
 */
package app.ui.handlers;

import java.util.Locale;

import app.dali.DaliDevice;
import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;
import app.util.Utils;

public final class DaliStatusListener implements DaliRequest.DoneListener
{
    public final DaliDetailPage page;
    public final DaliDevice status;

    @Override
    public final void onDone(DaliRequest r)
    {
    	DaliDetailPage host = page;
    	DaliDevice def = status;
    	
    	// Any nonzero statusFlags counts as failure; r may be null here, and string concatenation
    	// prints it as null.
    	if (null == r || 0 != r.statusFlags)
    	{
            CasaLog.info("DALI status query failed, " + r);
            CasaLog.info("DALI DiagnosticsPage: device is offline: " + def);
            def.setStatusError(null);
    	}
    	else
    	{
    		// Logs the status the device held before this reply is applied.
    		CasaLog.info(String.format(Locale.US, "DALI status A%d: %d", def.address, def.getStatus()));
			byte[] data = r.getDataBytes();
			// An empty payload sets the error state even though the request itself succeeded.
			if (data.length >= 1)
			{
				def.statusBytes = new byte[] { data[0]};
				def.setStatus(def.statusBytes);
			}
			else
			{
				def.setStatusError(null);
			}
			
			if (data.length >= 3)
			{
	            // The group mask is little-endian, with byte 1 low and byte 2 high, and each byte
	            // is masked to 0..255 so sign extension cannot set high bits. Example: bytes 0x05,
	            // 0x01 give 0x0105.
	            int groups = ((((int)data[2]) & 0xff) << 8) | (((int)data[1]) & 0xff);
	            def.setGroups(groups);
	            CasaLog.info(String.format("DALI groups: %04X: %s", def.getGroups(), def.describeGroups()));
			}
		}

        host.showDevice(def);
    }

	public DaliStatusListener(DaliDetailPage host, DaliDevice def) {
		
		page = host;
		status = def;
	}

}
