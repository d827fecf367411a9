/*
 * Runnable that carries out one step of a DaliReadOperation, chosen by task.state. Each state
 * queues a DaliRequest on the task's bus and attaches listeners such as DaliStatusCallback2,
 * MemBankReadCallback or MbHeadsCallback, whose onDone later sets the next state through
 * scheduleState, so one run only queues work and returns. Status reads advance address by address
 * through DaliStatusCallback2, vendor detection hands over to Op_Read_MB through MbHeadsCallback,
 * and Op_Done and Op_FinishedWithErrors report to the task's listener.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.CasaLog;

import java.util.Locale;

final class DaliProcessTask implements Runnable {
	private final DaliReadOperation task;

	DaliProcessTask( DaliReadOperation req ) {
		task = req;
	}

	@Override
	public void run() {
		final DaliReadOperation task = this.task;
			switch( task.state ) {
			// A state without a case makes run do nothing.
			default:
				break;
			case Op_Init:
				// lastAddress starts at -1 so the Op_Done log counts 0 addresses until a status
				// read with flags 0 sets it.
				task.selectDevice( task.retries );
				task.lastAddress = -1;
				task.scheduleState( DaliReadOperation.State.Op_Read_Status );
				break;
			case Op_Read_Status:
				int address = task.deviceAddress;
				LogMessages.logBuilderInt( new StringBuilder().append(task).append(" process: read status of A"), address );
				// queue I/O sequence
				final DaliRequest io = task.bus.queueRequest( true, new DaliStatusCallback2( task ) );
				task.ioRequest = io;
				io.label = LogMessages.newBuilder( "Read Status A" ).append(address).append(" on ").append(task.bus).toString();
				// Only at the address equal to retries, which Op_Init selects, is the
				// unaddressed-gear query queued ahead of the status query; its
				// UnaddressedGearCallback can stop the request.
				if( address == task.retries ) {
					// check Unaddressed Gear
					io.queryStatus( new byte[] { -3, -1, }, 2 );
					io.enqueueCallback( new UnaddressedGearCallback( task ) );
				}
				// The reply's byte 0 becomes the status and bytes 1 and 2 the group mask in
				// DaliStatusCallback2.
				io.queryStatusAndGroups( task.deviceAddress );
				break;
			case Op_Read_MB:
				// Labeled block so the offline and cached branches can leave with break checkTask
				// and skip the bus read.
				checkTask: {
					// A null device is only logged here; unless no banks remain, the check below
					// then takes the mismatch branch and aborts.
					if( task.device == null ) {
						CasaLog.info( task + ": process: Op_ReadMB: unexpected: m_device null" );
					}
					if( task.pendingBanks.isEmpty() ) {
						// no more memory banks
						task.nextDevice();
						break;
					}
					// One bank is taken from the front of pendingBanks per run, so an empty list
					// is what moves on to the next device.
					final int bank = task.pendingBanks.remove( 0 );

					final DaliDevice device;
					// The device object must still match deviceAddress, otherwise the task is
					// aborted instead of reading banks into the wrong device.
					if( (device = task.device) != null && device.address == task.deviceAddress ) {
						final int taskAddr = task.deviceAddress;
						final DeviceListener listener = task.listener;
						final MemoryBankReadCallback callback = new MemoryBankReadCallback( task, bank, taskAddr, device, listener );
						// DaliStatusCallback2 assigns statusBytes only when a status read returned
						// data with flags 0, so here the bank is reported as failed without bus
						// traffic.
						if( device.statusBytes == null ) {
							// unknown status, skip bank, device offline?
							CasaLog.info( String.format( Locale.US, "Read MB %d @ A%d -- skipped (OFFLINE)", bank, device.address ) );
							callback.processMemoryBank( false, null );
							break checkTask;
						}
						// Cached data counts only while running is set and only if longer than 3
						// bytes: a 4-byte array is used, a 3-byte one forces a bus read.
						if( task.running ) {
							// load cached data
							byte[] data = device.loadMemBank( bank );
							if( data != null && data.length > 3 ) {
								CasaLog.info( String.format( Locale.US, "Read MB %d @ A%d -- use CACHED data", bank, device.address ) );
								callback.processMemoryBank( true, data );
								break checkTask;
							}
						}
						CasaLog.info( String.format( Locale.US, "Read MB %d @ A%d", bank, device.address ) );
						// select device
						task.selectDevice( task.deviceAddress );
						// queue I/O
						int maxAddress = task.deviceAddress;
						DaliBus bus = task.bus;
						// Without a bus no request is queued and ioRequest becomes null, so
						// neither callback is attached for this bank.
						final DaliRequest io1 = bus != null ? bus.queueRequest( true, new MemBankReadCallback( task, bank, taskAddr, callback ) ) : null;
						task.ioRequest = io1;
						// set label
						if( io1 != null ) {
							io1.label = String.format( Locale.US, "Read @%d A%d MB%d", bus.host.unit.id, maxAddress, bank );
							// read header
							DaliRequest.Span header = io1.readMemoryBank( maxAddress, bank, 0, 3 );
							io1.enqueueCallback( new MemBankSizeHandler( bank, header, maxAddress ) );
						}
					}
					else {
						CasaLog.error( task + " process read mb: addr mismatch", null );
						task.abort();
					}
				}
				break;
			case Op_Detect_Vendor_Extensions:
				// For each of six banks a 4-byte command with the bank number and encoded address
				// is queued, each followed by a DeviceTypeCheck writing into the shared targetOut
				// builder.
				CasaLog.info( LogMessages.newBuilder( "Detect type of driver at A" ).append(task.deviceAddress).append("...").toString() );
						final DaliRequest io2 = task.bus.queueRequest( true, new MbHeadsCallback( task ) );
						task.ioRequest = io2;
						DeviceListener listener = task.listener;
						StringBuilder targetOut = new StringBuilder();
						final int[] memBanks = { 1, 0x06, 0x08, 0x32, 0x33, 0x34 };
						final DaliDevice unit = task.device;
						// query each memory bank
						checkMembanks: {
							for( int i = 0; i < memBanks.length; i++ ) {
								final int bank = memBanks[i];
								final int driverAddress = task.deviceAddress;
								byte[] request = { -63, (byte) bank, DaliRequest.encodeAddress( driverAddress ), -1 };
								io2.enqueueAll( request, 1, 1 );
								io2.enqueueCallback( new DeviceTypeCheck( bank, targetOut, unit, listener ) );
							}
							// after detection is complete, queue start memory bank read
							io2.enqueueCallback( new StartMemBankReadAction( unit ) );
							// Philips GTIN prefixes
							long gtin = task.device.getGtin();
							// Dividing by 1_000_000 drops the last six digits, so a GTIN of
							// 8718696123456 gives 8718696 and matches the first prefix.
							boolean isPhilips = gtin / 1_000_000L == 8_718_696 || gtin / 1_000_000L == 8_718_699
								|| gtin / 1_000_000L == 8_718_291 || gtin / 1_000_000L == 781_087
								|| gtin / 1_000_000L == 6_922_341 || gtin / 1_000_000L == 6_947_939;
							if( isPhilips ) {
								// read model extension from memory bank 50
								io2.readMemoryBank( task.deviceAddress, 50, 8, 1 );
							}
							else {
								// Devices outside these prefixes have the "SR" device type removed
								// before PhilipsSrHandler runs.
								unit.removeDeviceType( "SR" );
							}
							// PhilipsSrHandler is queued after the type checks, the
							// StartMemBankReadAction and the optional bank 50 read.
							io2.enqueueCallback( new PhilipsSrHandler( task, isPhilips, unit, listener ) );
						}
				break;
			case Op_Done:
				// lastAddress 3 logs 4 addresses; the -1 from Op_Init logs 0.
				CasaLog.info( LogMessages.newBuilder( "Done DALI I/O: processed " ).append((task.lastAddress + 1)).append(" DALI addresses").toString() );
				// The listener field is read again before the second call, so onEvent is skipped
				// if it became null meanwhile.
				if( (listener = task.listener) != null ) {
					listener.onDeviceRemoved( task.device );
					// notify end of work
					if( (listener = task.listener) != null ) {
						listener.onEvent( task );
					}
				}
				break;
			case Op_FinishedWithErrors:
				CasaLog.info( "DALI Request expired? unit offline? not a DALI unit?" );
				// Errors report the device as removed and then added again through the same
				// listener.
				if( (listener = task.listener) != null ) {
					listener.onDeviceRemoved( task.device );
					if( (listener = task.listener) != null ) {
						listener.onDeviceAdded( task.device );
					}
				}
				break;
			}
	}
}
