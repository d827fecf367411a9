/*
 * Done listener for one memory bank read queued by DaliProcessTask, turning the request's outcome
 * into a success flag and data array for the MemoryBankReadCallback held as marker.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

final class MemBankReadCallback implements DaliRequest.DoneListener {
	private final DaliReadOperation memBank;
	/**
	 * DaliProcessTask passes the bank number here and the device address as index.
	 */
	private final int address;
	private final int index;
	private final DaliRequest.Marker callback;

	MemBankReadCallback( DaliReadOperation memBank, int address, int index, DaliRequest.Marker marker ) {
		this.memBank = memBank;
		this.address = address;
		this.index = index;
		callback = marker;
	}

	@Override
	public void onDone( DaliRequest req ) {
		final DaliReadOperation memBank = this.memBank;
		final int address = this.address;
		final int index = this.index;
		final DaliRequest.Marker callback = this.callback;
		if( !req.finished ) {
			CasaLog.info( "Read of MEMBANK " + address + " at #" + index + " FAILED" );
		}
		// get results
		byte[] data;
		if( req.statusFlags > 1 ) {
			data = null;
		}
		else
			data = req.getDataBytes();
		// A busy operation counts as success even when the request did not finish.
		final boolean success = req.finished || memBank.busy;
		((MemoryBankReadCallback) callback).processMemoryBank( success, data );
	}
}
