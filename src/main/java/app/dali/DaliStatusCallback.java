/*
 * Completion listener for a status request that puts its StatusScanProcess back into the running
 * state and hands the finished request's unit to onUnitDone.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

final public class DaliStatusCallback implements DaliRequest.DoneListener {
	public final StatusScanProcess bus;

	@Override
	public void onDone(DaliRequest req) {
		BusProcess process = this.bus;
		CasaLog.info("DALI STATUS: done with " + req.unit);
		process.state = ProcessState.MPS_Running;
		this.bus.onUnitDone(req.unit);
	}

	public DaliStatusCallback(StatusScanProcess process) {
		super();
		this.bus = process;
	}
}
