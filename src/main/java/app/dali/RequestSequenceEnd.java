/*
 * Completion listener that returns its target scan process to the running state and, when there is
 * a request, reports that request's unit to the other process through onUnitDone.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

final public class RequestSequenceEnd implements DaliRequest.DoneListener {
	public final ScanProcess process;
	public final ScanProcess target;

	@Override
	public void onDone(DaliRequest req) {
		ScanProcess process = this.process;
		BusProcess target = this.target;
		target.state = ProcessState.MPS_Running;
		// Called without a request, it only logs the end of the sequence and does not call
		// onUnitDone.
		if (req == null) {
			CasaLog.info("End of request sequence: " + target);
		} else {
			CasaLog.info(target + ": finished on unit " + req.unit);
			process.onUnitDone(req.unit);
		}
	}

	public RequestSequenceEnd(ScanProcess process,
			ScanProcess target) {
		super();
		this.process = process;
		this.target = target;
	}
}
