/*
 * DaliDeviceReader subclass that reads vendor data through queued DaliRequest steps.
 * unsupportedCallback queues a one-byte read from bank 66 for the capabilities value, then the
 * energy counter step, while clearCallbacks reuses the current request to get the model name.
 * readModelName tries cached bank 50 hex first and queues a bus read only when nothing usable is
 * stored. readEnergyCounters depends on capabilities, so CapabilitiesCallback is queued before it.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.Utils;

import java.nio.charset.StandardCharsets;

@SuppressWarnings( "WeakerAccess" ) public final class PhilipsSrDevice extends DaliDeviceReader {
	public int capabilities;
	public int lastStatus = 0;

	public static final byte[] magicBytes = { 0x3F, 0x77, (byte) 0xE3, 0x72, 0x3B, 0x01, (byte) 0xB9 };
	public String modelName;

	public PhilipsSrDevice( final DaliDevice device ) {
		super(device);
		device.getUnit().touch();
	}

	@Override public void unsupportedCallback( final Runnable callback ) {
		final DeviceListener listener = this.listener;
		final ResultCallback readCallback = new ReadResultCallback(this, callback);

		DaliDevice device;
		if( (device = this.device) != null ) {
			// read SR data
			LogMessages.logBuilderInt( LogMessages.newBuilder( "Start reading Philips SR data for A" ), device.address );

			this.listener = listener;
			// ReadDoneCallback passes the request's finished flag to ReadResultCallback, which
			// sets active and runs the caller's Runnable.
			final DaliRequest io = device.bus.queueRequest( true, new ReadDoneCallback( this, readCallback ) );
			this.io = io;
			io.label = LogMessages.newBuilder( "SR Read A" ).append(device.address).toString();
			// One byte at offset 4 of bank 66; CapabilitiesCallback, queued next, stores it.
			io.readMemoryBank( device.address, 66, 0x04, 1 );
			io.enqueueCallback( new CapabilitiesCallback( this ) );
			final DaliRequest.DoneListener counters = this::readEnergyCounters;
			io.enqueueCallback( counters );
		}
	}

	@Override public void clearCallbacks( Runnable callback ) {
		// getIo() must return a request; its label is replaced before the model name steps are
		// added to it.
		final DaliRequest io = getIo();
		io.label = "PhilipsSR read ID";
		readModelName( io );
		if( callback != null ) io.enqueueCallback( new RunnableCallback( callback ) );
	}

	public void readModelName( final DaliRequest io ) {
		final DaliDevice device = this.device;
		final int address = device.address;
		String model = this.modelName;
		// Cached data is hex whose model text starts at byte 25: 30 stored bytes give a
		// 5-character name, while 25 or fewer fall through to a bus read.
		if( model == null ) {
			Object data = device.getValue( DaliDevice.getMemBankKey( 50 ));
			if( data instanceof String ) {
				byte[] mbData = Utils.hexToBytes( (String) data );
				if( mbData != null && mbData.length > 25 ) {
					model = new String( mbData, 25, mbData.length - 25, StandardCharsets.US_ASCII );
					modelName = model;
				}
			}
		}
		if( model != null ) {
			device.setModel( model );
			DeviceListener listener = this.listener;
			if( listener != null ) {
				listener.setProperty( device, "model", model );
			}
		}
		else {
			// read model name bytes
			io.readMemoryBank( address, 50, 25, 40 );
			io.enqueueCallback( new ModelNameCallback( this ) );
		}
	}

	public final void readEnergyCounters( final DaliRequest io ) {
		// Bits 0 and 1 decide whether counters exist; a capabilities value of 0x04 has neither and
		// only reports "n/a".
		if( (capabilities & 3) == 0 ) {
			DeviceListener listener;
			if( (listener = this.listener) != null ) {
				// no energy counters on this device
				listener.setPropertyWithUnit( device, "SR_Energy", "n/a", "SR Energy Counters" );
			}
		}
		else {
			final int address = device.address;
			// memory bank 0x44
			io.readMemoryBank( address, 68, 4, 19 );
			io.enqueueCallback( new EnergyCountersCallback( this ) );
		}
		// UnlockSequence is queued in both branches, after any counter read.
		io.enqueueCallback( new UnlockSequence( this ) );
	}

}
