/*
 * Handles the end of the status-and-groups request queued by DaliProcessTask. Failures are retried
 * after 300 ms while the operation's bank counter is above zero, decrementing it each time.
 * Otherwise the reply sets the DaliDevice's addressed and offline flags, status byte and group
 * mask and tells the listener, then the next address, a restart through readDevice or
 * Op_FinishedWithErrors is chosen. Status flags are read as 0 for data present, 1 for offline and
 * bit 1 for a framing error.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

final class DaliStatusCallback2 implements DaliRequest.DoneListener {
	private final DaliReadOperation device;

	DaliStatusCallback2( DaliReadOperation device ) {
		this.device = device;
	}

	@Override
	public void onDone( DaliRequest req ) {
		final DaliReadOperation device = this.device;
		if( req == null )
			return;
		final boolean success = req.finished;
		final int flags = req.statusFlags;
		// status flag bit 1 marks a framing error
		final boolean error = (flags & 2) != 0;
		if( !success || error ) {
			CasaLog.info( LogMessages.newBuilder( "DALI I/O failed (" ).append(device.bank).append("), framingErr: ").append(error).toString() );
			// With bank 2, failures lead to two more attempts through ReadStatusTask before the
			// result is processed as it stands.
			if( device.bank > 0 ) {
				device.bank--;
				// retry in 300 ms
				Utils.postDelayed( device.bus.host.unit.getHandler(), new ReadStatusTask( device ), 300 );
				return;
			}
		}
		DaliDevice unit = device.device;
		if( unit != null ) {
			if( !req.finished ) {
				CasaLog.info( device + ":onStatusResponse:unexpected no success" );
			}
			// process status / group data
			boolean offline = req.statusFlags == 1;
			byte[] errBytes = null;

			// The bit test comes first, so flags 3 also marks the device offline.
			if( (req.statusFlags & 2) != 0 ) {
				unit.setOffline( true );
			}
			else if( req.statusFlags == 0 ) {
				unit.setAddressed( true );
				unit.setOffline( false );
				device.lastAddress = device.deviceAddress;
				errBytes = req.getDataBytes();
			}
			else if( offline ) {
				unit.setOffline( true );
			}
			// Only the first data byte is kept; without data setStatus(null) runs and the listener
			// gets whatever statusBytes then holds.
			if( errBytes != null && errBytes.length >= 1 ) {
				byte[] statusBytes = { errBytes[0] };
				unit.statusBytes = statusBytes;
				unit.set( Utils.toHex( statusBytes ), "status" );
			}
			else {
				unit.setStatus( null );
			}
			DeviceListener listener;
			if( (listener = device.listener) != null ) {
				listener.setProperty( unit, "status", unit.statusBytes );
			}
			if( errBytes != null && errBytes.length >= 3 ) {
				// Bytes 1 and 2 form the mask low byte first: 0x05 and 0x80 give 0x8005, bits 0, 2
				// and 15 set.
				int groups = ((errBytes[2] & 0xFF) << 8) | (errBytes[1] & 0xFF);
				unit.setGroups( groups );
				if( (listener = device.listener) != null ) {
					listener.setProperty( unit, "groups", unit.getGroups() );
				}
			}
		}
		DaliReadOperation.State next;
		// A busy operation, or a finished read with flags 0 or 1, moves on; anything else, such as
		// a framing error once retries are spent, ends in Op_FinishedWithErrors.
		if( device.busy || (success && req.statusFlags <= 1) ) {
			// Offline at or above maxRetries counts as removal: lastAddress steps back and the
			// device read restarts. A busy operation reads every address.
			final boolean checkRemoved = !device.busy && req.statusFlags == 1 && device.deviceAddress >= device.maxRetries;
			if( checkRemoved ) {
				device.lastAddress = device.deviceAddress - 1;
				DeviceListener listener;
				if( (listener = device.listener) != null ) {
					listener.onDeviceRemoved( device.device );
				}
				device.readDevice( device.retries );
				return;
			}
			// Addresses run up to maxAddress inclusive; after the last one readDevice(retries)
			// takes over and nothing is scheduled here.
			if( device.deviceAddress < device.maxAddress ) {
				// next address
				device.selectDevice( ++device.deviceAddress );
				next = DaliReadOperation.State.Op_Read_Status;
			}
			else {
				device.readDevice( device.retries );
				return;
			}
		}
		else {
			// error
			next = DaliReadOperation.State.Op_FinishedWithErrors;
		}
		device.scheduleState( next );
	}
}
