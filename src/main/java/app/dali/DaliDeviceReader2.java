/*
 * Queues DALI-2 memory-bank reads on the reader's request and decodes the returned bank bytes into
 * device properties. Each of the three queueing overrides takes the request from getIo, enqueues a
 * marker request for the device address, adds bank reads whose listeners receive the data, then
 * passes the given Runnable to appendIoCallback so it runs after those steps. parseDeviceInfo and
 * countFailures take a byte fragment whose first byte sits at bank position offset, and decode
 * only positions that fall inside that fragment.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

import java.nio.charset.StandardCharsets;

/**
 * DALI2-specific extension of DaliDeviceReader - differs mainly for
 * I/O tasks regarding memory banks 1, 202, 205 and 206.
 */

public class DaliDeviceReader2 extends DaliDeviceReader {

    @Override
    public void unsupportedCallback(Runnable r) {
        CasaLog.debug("DALI2DeviceReader: readEnergyCounters");

        DaliRequest ior = getIo();
        int addr = device.address;

        // -- energy counters: bank 202
        ior.enqueueCallback(new EnergyCountersRequest(addr));
        // Reads bank 202 from bank offset 4, 12 bytes, into EnergyPowerReader.
        ior.readMemoryBankWithListener(addr, 202, 4, 12, new EnergyPowerReader(this));
        // Appended last so r runs only after the bank read has been queued.
        appendIoCallback(ior, r);

        this.active = true;
    }


    @Override
    public void clearCallbacks(Runnable r) {
        CasaLog.debug("DALI2DeviceReader: readGearDetails");
        DaliRequest ior = this.getIo();
        int addr = device.address;

        ior.enqueueCallback(new GearDetailsRequest(addr));
        // -- bank 1 is read only if it is not stored yet
        byte[] data = device.loadMemBank(0x01);
        if  (data == null)
        	ior.readMemoryBankWithListener(addr, 0x01, 0x3c, 60,
							new ResponseForwarder(this));
        else
        	ior.enqueueCallback(new DaliWriteCallback(this, data));

        // Bank 0xcd (205) from offset 4, 25 bytes, always read.
        ior.readMemoryBankWithListener(addr, 0xcd, 0x04, 25, new DeviceStatusParser(this));

        this.appendIoCallback(ior, r);
    }

    @Override
    public void resetCallbacks(Runnable r) {
        CasaLog.debug("DALI2DeviceReader: readLampDetails");
        DaliRequest ior = this.getIo();
        int addr = device.address;

        ior.enqueueCallback(new LampDetailsRequest(addr));
        // Lamp details are read from bank 206, starting at offset 7, 26 bytes.
        ior.readMemoryBankWithListener(addr, 206, 7, 26,
        						 new LampInfoCallback(this));

        this.appendIoCallback(ior, r);
    }


    // -- device info --------------------------

    /**
     * Parses device info from memory bank data starting at the given bank offset.
     */
    public void parseDeviceInfo(byte[] data, int offset) {
        if (data == null || data.length == 0)
            return;

        // end is the bank position of the last byte, e.g. offset 0x0c with 60 bytes gives 71.
        int end = offset + data.length - 1; // -- last

        // -- only application extension size 3 is parsed
        if  (offset <= 0x12 && end >= 0x12) {
            byte appExt = data[0x12 - offset];
            // Any other value stops all parsing, including model and date.
            if  (appExt != 0x03) {
                return;
            }
        }

        if  (offset <= 60 && end >= 60) {
	        int eofs = 60 - offset;
	        String manu = "";
	        if  (eofs >= 0 && eofs < data.length) {
	        	// The name is capped at 60 bytes and ends at the first byte below a space; bytes
	        	// 0x80 and up are negative as Java bytes and also end it.
	        	int len = Math.min(60, data.length  - eofs);
	        	int ix= 0;
	        	while (ix < len &&  data[eofs + ix] >= ' ')
	        		ix += 1;
	        	if (ix != 0)
	        		manu = new String(data, eofs, ix, StandardCharsets.US_ASCII);
	        }
	        // A non-empty name always replaces the model; an empty one is stored only when no
	        // model is set.
	        if  (device.model == null || device.model.isEmpty() || !manu.isEmpty()) {
	            device.setModel(manu);
	            if (listener != null) listener.setProperty(device, "model", manu);
	        }
        }
        if  (offset <= 19 && end >= 20) {
	        int monthOfYear = data[19 - offset] & 0xff;
	        int weekOfYear = data[20 - offset] & 0xff;
	
	        // Out-of-range values are zeroed and then left out of the text, e.g. byte 19 = 23
	        // gives "2023" and byte 20 = 0 adds nothing.
	        if (monthOfYear > 100) monthOfYear = 0;
	        if (weekOfYear > 53) weekOfYear = 0;
	

	        String s = "";
	        if (monthOfYear > 0) {
	            s = LogMessages.newBuilder("").append(monthOfYear + 2000).toString();
	        }

	        if (weekOfYear > 0) {
	            s += LogMessages.concatInt(":", weekOfYear);
	        }
	        notifyChange("manufacture_date", s, null);
        }
    }

	/**
	 * Status byte 1 marks a failure (one bit per entry); counts below 0xFE are summed up.
	 */
	public final void countFailures(boolean isLamp, int offset, int end, int bix, int fmax, byte[] data) {
		int fsts = 0;
		int fsum = 0;
	    for (int ix = 0; ix < fmax; ix += 1) {
	        // Each entry takes two bytes from bix: with bix 10, entry 2 has status at 14 and count
	        // at 15.
	        int r = bix + ix * 2;
	        if (offset <= r && end >= r) {
	        	if ((int) Utils.readUnsigned(data, r - offset, 1) == 0x01)
	        		fsts |= 1 << ix;
	        	r += 1;
	        	if (offset <= r && end >= r) {
	        		long fcnt = Utils.readUnsigned(data, r - offset, 1);
	        		// Counts 0xFE and 0xFF are left out of the sum.
	        		if  (fcnt < 0xFE)
	        			fsum += fcnt;
	        	}
	        }
	    }
	    // Each call reports both values, even if no entry fell inside the fragment, in which case
	    // both are 0.
	    notifyChange(isLamp ? "lamp_fail_status" : "failure_status", fsts, null);
	    notifyChange(isLamp ? "lamp_fail_count"  : "failure_count",  fsum, null);
	}

    public DaliDeviceReader2(DaliDevice bd) {
		super(bd);
	}

}
