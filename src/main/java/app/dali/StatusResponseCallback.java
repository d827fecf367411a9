/*
 * Handles the result of one status request that covers several addresses: each returned status
 * byte is matched by position to the expected address and stored on the device found at that
 * address. Any update bumps the process's errorCount by the number of devices updated and
 * refreshes the host fixture. On success the request is reset and counted as pending again. Any
 * missing input only logs and leaves the request untouched.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.model.FixtureOwner;
import app.model.Unit;
import app.util.CasaLog;

import java.util.Locale;

final public class StatusResponseCallback implements DaliRequest.DoneListener {
	public final StatusScanProcess controller;
	public final byte[] expected;

	@Override
	public void onDone(DaliRequest req) {
		StatusScanProcess process = this.controller;
		byte[] addresses = this.expected;
		CasaLog.info("STATUS responses: " + addresses + " <-- " + req.getDataBytes() + " /err: " + req.getErrorBytes());
		StatusScanProcess statusScanProcess = process;
		// The process returns to running before any check, so an invalid response does not leave
		// it waiting.
		statusScanProcess.state = ProcessState.MPS_Running;

		String msg = null;
		// The loop runs once; each failed check breaks out to the log call, while the success path
		// returns.
		do {
			if (addresses == null || addresses.length == 0) {
				msg = "unexpected status response A";
				break;
			}

			byte[] errors = req.getErrorBytes();
			if (errors == null) {
				msg = "unexpected empty responseStatus";
				break;
			}

			Unit unit = req.unit;
			if (unit == null) {
				msg = "unexpected no unit";
				break;
			}

			DaliBus bus = unit.getBus();
			if (bus == null) {
				msg = "unexpected no bus";
				break;
			}

			// Only positions present in both arrays are used; 4 expected addresses with 3 error
			// bytes update at most 3 devices.
			int min = Math.min(errors.length, addresses.length);
			int updated = 0;
			for (int index = 0; index < min; index++) {
				byte error = errors[index];
				byte[] status = null;
				// An error byte of 0 means the status byte at the same index is used; if the data
				// is shorter, the status stays null.
				if (error == 0) {
					byte[] data = req.getDataBytes();
					if (data != null && index < data.length) {
						status = new byte[]{data[index]};
					}
				} else {
					// errors without bits 0/1 set are skipped
					if ((error & 3) == 0) {
						continue;
					}
					// Errors with bit 0 or 1 set still reach the device, with a null status.
					CasaLog.info(String.format(Locale.US, "%s Error {%d} status read #%d on A%d", req.label, Integer.valueOf(error), Integer.valueOf(index), Byte.valueOf(addresses[index])));
				}
				byte address = addresses[index];
				DaliDevice device = bus.findDeviceByAddress(address);
				if (device != null) {
					device.setStatus(status);
					updated++;
				} else {
					CasaLog.info(statusScanProcess + ": handleStatusResult: unexpected: device missing");
				}
			}

			if (updated > 0) {
				// errorCount is increased by the number of devices whose status was set, not by
				// the number of errors.
				statusScanProcess.errorCount += updated;
				Unit hostUnit = bus.host.unit;
				if (hostUnit != null) {
					FixtureOwner fix = hostUnit.getFixtureOwner();
					if (fix != null) {
						fix.refresh(false, true);
					}
				}
			}
			// The request is reset, its counters cleared and pendingCount incremented only on the
			// success path.
			req.reset();
			req.resetCounters();
			statusScanProcess.pendingCount++;
			return;
		} while (false);
		CasaLog.info(msg);
	}

	public StatusResponseCallback(StatusScanProcess statusScanProcess,
			byte[] expected) {
		super();
		this.controller = statusScanProcess;
		this.expected = expected;
	}
}
