/*
 * Builds and runs a sequence of DALI bus operations for one unit. Callers queue extended-interface
 * packets of address/command byte pairs, plus placeholder entries that only run a handler. Each
 * data-reading call reserves a Span of slots in the collected data by advancing sequenceNumber.
 * start() rewinds stepIndex, and processNext() sends one packet through the network's Bluetooth
 * gateway (an AuthChannel or a GatewayCommandQueue), then returns with the bus marked busy.
 * finish() ends the run and posts the DoneListener to the UI thread. The requests list doubles as
 * the lock for itself and for stepIndex.
 */
package app.ble.gateway.core;

import app.ble.auth.AuthChannel;
import app.core.Gateway;
import app.dali.DaliBus;
import app.model.FirmwareGrade;
import app.model.Network;
import app.model.Unit;
import app.network.command.CommandRequest;
import app.network.command.CommandType;
import app.network.command.GatewayCommandQueue;
import app.util.ByteWriter;
import app.util.CasaLog;
import app.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DaliRequest {

    public final Unit     unit;
    /**
     * Queued packets in execution order. Every access to this list and to stepIndex synchronizes
     * on the list, including in finish, dispose, start and toString.
     */
    public final List<CommandRequest> requests;
    public int sequenceNumber; // next index into the collected data, advanced by the number of expected attributes
    public ByteWriter dataBuffer; // collected up until now, grows during execution
    public ByteWriter errorBuffer; // collected up until now, grows during execution

    // execution data:
    public int     stepIndex;   // index of the next request to execute
    public int 	   statusFlags; // RequestStatus flags of failed conditions
    public boolean  finished;    // false if the request was cancelled
    public           DoneListener callback; // called, if present, when finished

    public DaliRequest chained;

    public String label; // optional label for display

    public DaliRequest(Unit a_unit, DoneListener a_callback)
    {
        super();
        this.unit       = a_unit;
        this.callback   = a_callback;
        // Starts true. Only cancel, through finish(false), clears it, and resetCounters sets it
        // back.
        this.finished   = true;
        this.requests 	= new ArrayList<>();
        this.sequenceNumber = 0;
        this.dataBuffer = new ByteWriter(8);
        this.errorBuffer = new ByteWriter(8);
    }

    /**
     * Queues every byte pair of data as one packet with the given command code. No
     * ReadDataCallback is attached and no Span is reserved, so sequenceNumber is unchanged.
     */
    public final void addPacket( byte[] data, byte flags )
    {
        synchronized (requests) {
            requests.add( createPacket( data, 0, data.length / 2, flags, unit, new ResponseCallback( this,null)) );
        }
    }

    public Span enqueue(byte[] data, int offset, int numAddr, int startAddr, int numAttr) {
        synchronized (requests) {
            // A ReadDataCallback, built with startAddr and numAttr, is attached only when the
            // packet yields attributes (numAttr > 0).
            ResponseCallback onResponse = new ResponseCallback(this, (numAttr == 0) ? null : new ReadDataCallback(this, startAddr, numAttr));
            CommandRequest request = createPacket( data, offset, numAddr, (byte)0, unit, onResponse );
            requests.add( request );
            // The Span claims the next numAttr data slots. With sequenceNumber 3 and numAttr 2 it
            // is Span(3, 2), and the next call starts at 5.
            Span span = new Span( sequenceNumber, numAttr );
            sequenceNumber += numAttr;
            return span;
        }
    }

    public Span queryStatus( byte[] devices, int count ) {
        CasaLog.info("DALIRequest: queryStatus on " + Utils.toHex(devices));
        int        firstIndex = sequenceNumber;
        FirmwareGrade grade = unit.network.firmwareGrade;
        // Basic firmware fits 3 address pairs per packet and extended firmware fits 15. The
        // 30-byte buffer holds 15 pairs.
        int        maxAddr = (grade == FirmwareGrade.FirmwareGradeExtended) ? 15 : 3;
        byte[]     data = new byte[30];
        int        perPacket = Math.min(count, maxAddr);
        int        total = 0;
        // With 7 devices on basic firmware this queues packets of 3, 3 and 1 status queries, each
        // reserving one slot per device. The returned Span therefore covers 7 consecutive slots
        // from firstIndex.
        for ( int index = 0; index < count;) {
            int n = 0;
            int fill = 0;
            while( index < count && n < perPacket) {
                data[fill++] = encodeAddress(devices[index++]);
                data[fill++] = (byte)0x90; // query status
                n++;
            }
            total += n;
            // Reusing data across passes works because createPacket copies only the first n pairs
            // into a new array. Leftover bytes from a larger earlier packet are not sent.
            enqueue( data, 0, n, 0, n );
        }

        return new Span( firstIndex, total );
    }

    public Span readMemoryBank( int device, int bank, int start, int count) {
        CasaLog.info("DALIRequest: READ Membank #" + bank + "  [" + start + ".." + (start + count - 1) + "]");
        FirmwareGrade grade = unit.network.firmwareGrade;
        int maxAddr = (grade == FirmwareGrade.FirmwareGradeExtended) ? 15 : 3;
        // Two pairs of each packet set up the read. That leaves 1 read pair per packet on basic
        // firmware and 13 on extended firmware.
        maxAddr -= 2;
        int a = encodeAddress(device);
        int n = Math.min( maxAddr, count);
        // The buffer is sized for the first packet. Later packets are never larger, because n only
        // shrinks as count drops.
        byte[] data = new byte[(n + 2) * 2];
        int fill = 0;
        data[fill++] = (byte)0xA3;
        data[fill++] = (byte)0xff;
        data[fill++] = (byte)0xC3;
        data[fill++] = (byte)bank;
        for (; fill < data.length;) {
            data[fill++] = (byte) a;
            data[fill++] = (byte) 0xc5;
        }

        // The Span for all count values is reserved before any packet is queued.
        Span span = new Span( sequenceNumber, count );
        sequenceNumber += count;

        synchronized (requests) {
            // Each pass writes the current start into data[1], queues n + 2 pairs, then advances
            // start and lowers count. On extended firmware, start 0 with count 20 gives one packet
            // for 0..12 and one for 13..19. The loop ends when count reaches 0, and a count of 0
            // queues nothing.
            for (; n > 0; n = Math.min(maxAddr, count)) {
                data[1] = (byte) start; // start index
                ResponseCallback onResponse = new ResponseCallback(this, (n == 0) ? null : new ReadDataCallback(this, 2, n));
                count -= n;
                start += n;
                CommandRequest request = createPacket(data, 0, n + 2, (byte) 0, unit, onResponse);
                requests.add( request );
            }
        }

        return span;
    }

    /**
     * Clears only the collected data and the slot counter. Queued requests, stepIndex and
     * statusFlags are kept.
     */
    public void reset()
    {
        this.sequenceNumber = 0;
        dataBuffer = new ByteWriter(8);
        errorBuffer = new ByteWriter(8);
    }

    public final void processNext() {
        // The bus is marked idle first. A successful send below marks it busy again before
        // returning.
        setBusy( false);

        while (true) {
            CommandRequest request;
            DataHandler    handler;

            synchronized (requests) {
                // Running past the last request finishes the sequence as successful.
                if (stepIndex >= requests.size()) {
                    CasaLog.info(this + " request sequence finished");
                    finish(true);
                    return;
                }
                // stepIndex moves past this request before it is sent, so the next processNext
                // call continues with the following one.
                request = requests.get(stepIndex++);
            }

            // Placeholder entries from enqueueCallback carry no payload. Their handler runs on
            // this thread with null data, and the loop moves on without sending.
            if (request.type == CommandType.__zeroPlaceHolder) {
                // synthetic request, just call handler
                if ((handler = request.callback) != null) {
                    CasaLog.info(this + " handler with data " + Utils.toHex(getDataBytes()) + " err status=" + Utils.toHex(getErrorBytes()));
                    handler.handle(request.unit, request.type, null);
                }
                continue;
            }
            // Each failed precondition ORs its RequestStatus bit into statusFlags and cancels, so
            // the remaining requests are not sent.
            if (request.unit == null || request.unit.online == false) {
                statusFlags |= RequestStatus.DALI_RequestStatus_Offline.value;
                cancel("No unit or OFFLINE");
                return;
            }

            Network network = request.unit.network;
            if (network == null || network.isAvailable() == false) {
                statusFlags |= RequestStatus.DALI_RequestStatus_NoAccess.value;
                cancel("No network or not network admin");
                return;
            }

            Gateway        gateway = network.gateway;
            BluetoothGateway blue = (gateway != null) ? gateway.bluetooth : null;
            if (blue == null) {
                CasaLog.info(this + " no BT gateway");
                statusFlags |= RequestStatus.DALI_RequestStatus_NoConnection.value;
                cancel( "No BT gateway");
                return;
            }

            if (blue instanceof AuthChannel ) {
                setBusy(true);
                AuthChannel channel = (AuthChannel) blue;
                byte[] payload = request.payload;
                // The first payload byte is dropped before sending over the authenticated channel,
                // and the request expires 5 s from now.
                byte[] packet = Arrays.copyOfRange(payload, 1, payload.length);
                request.expiresAt = System.currentTimeMillis() + 5 * 1000;
                channel.sendPacket(packet, unit, new CallbackBridge(request), 4);
                CasaLog.infoWithTime("SEND " + this);
                return;
            }

            if (blue instanceof GatewayCommandQueue) {
                setBusy(true);
                GatewayCommandQueue gcq = (GatewayCommandQueue) blue;
                int seq;
                // Sequence numbers of 7 and below are drawn and discarded until the queue returns
                // a larger one, which is then stored in attempts.
                do {
                    seq = gcq.nextSequence();
                    // skip sequence numbers up to 7
                } while (seq <= 7);
                request.attempts = seq; // sequence number of the request
                // Requests sent through the command queue expire after 2 s.
                request.expiresAt = System.currentTimeMillis() + 2 * 1000;
                gcq.sendRequest(request);
                CasaLog.infoWithTime("SEND " + this);
                return;
            }

            // undefined channel type
            return;
        }
    }

    /**
     * Does nothing when there is no unit or the unit has no bus.
     */
    public final void setBusy( boolean busy) {
        DaliBus bus = (unit != null) ? unit.getBus() : null;
        if (bus != null) {
            bus.ioActive = busy;
        }
    }

    public static CommandRequest createPacket( byte[] data, int offset, int numAddr, byte cmdCode, Unit unit, DataHandler handler ) {
        // Copies at most numAddr whole byte pairs from offset, limited to what data holds and
        // never negative. For example, 6 bytes at offset 0 with numAddr 9 copy 3 pairs into an
        // 8-byte request after the 0x29 and cmdCode header. Because of the copy, later changes to
        // data do not affect the packet.
        int n = Math.max( 0, Math.min((data.length - offset) / 2, numAddr)) * 2;
        byte[] req = new byte[n + 2];
        req[0] = 0x29; // extended interface
        req[1] = cmdCode;
        System.arraycopy( data, offset, req, 2, n);

        CasaLog.info("EXTIF/DALI request: " + Utils.toHex(req));
        CommandRequest packet = new CommandRequest( unit, CommandType.CommandTypeExtPacket, req, handler );
        return packet;
    }

    public static byte encodeAddress( int addr ) {
        // Values 0..63 are shifted left and given the low bit, so 5 becomes 0x0B. Other values
        // keep their bits and only get the low bit set, so 0xFE becomes 0xFF.
        if (addr >= 0 && addr <= 0x3f) {
            addr = (addr & 0x3f) << 1; // short address
        }
        return (byte)(addr | 1);
    }

    public void enqueueCallback(DoneListener listener) {
        // The listener runs when processNext reaches this entry, which is after every packet
        // queued before it has been sent.
        synchronized (requests) {
            ReadResultCallback onResponse = new ReadResultCallback(this, listener);
            CommandRequest request = new CommandRequest(unit, CommandType.__zeroPlaceHolder, null, onResponse);
            requests.add( request );
        }
    }

    /**
     * Slice of the collected data reserved by one call: the first slot index and the number of
     * slots.
     */
    public static class Span {
        public int sequence;
        public int length;

        public Span( int a_sequence, int a_length) {
            this.sequence = a_sequence;
            this.length = a_length;
        }
    }

    public interface DoneListener {
        // notified with the request when it finishes
        void onDone(DaliRequest request);
    }

    public interface Marker {
        // marker interface
    }

    /**
     * Single-bit values, combined with OR in statusFlags. processNext's precondition checks set
     * 0x20, 0x40 and 0x80.
     */
    public enum RequestStatus {
        DALI_RequestStatus_Ok( 0x00),
        DALI_RequestStatus_NoResponse( 0x01),
        DALI_RequestStatus_FramingError( 0x02),
        DALI_RequestStatus_Error( 0x04),
        DALI_RequestStatus_Offline( 0x20),
        DALI_RequestStatus_NoAccess( 0x40),
        DALI_RequestStatus_NoConnection( 0x80);

        RequestStatus(int i) {
            value = i;
        }
        public final int value;
    }

    //----------------------------------------------------------------------------------------------

    public void cancel( String reason ) {
        CasaLog.info("Cancel " + this + " REASON:" + reason);
        finish(false);
    }

    public Span enqueueAll(byte[] data, int start, int count) {
        // All pairs of data go into one packet. start becomes the ReadDataCallback's startAddr,
        // and count becomes the number of reserved slots.
        int  numAddr = data.length / 2;
        return enqueue( data, 0, numAddr, start, count);
    }

    public final void finish( boolean finish) {
        // Moving stepIndex to the end makes any later processNext finish at once instead of
        // sending more. Because callback has been cleared, that later finish notifies no one.
        synchronized (requests) {
            stepIndex = requests.size();
        }
        this.finished = finish;
        DoneListener listener = callback;
        if (listener != null) {
            // The listener is posted to the unit's activity UI thread and then cleared, so each
            // assigned callback is notified at most once.
            unit.getActivity().runOnUiThread(new CallbackRunnable(this, listener));
            callback = null;
        }
    }

    public void queueCallback(DoneListener listener) {
        // Same as enqueueCallback, except that the listener is wrapped in a GuardedCallback first.
        enqueueCallback(new GuardedCallback(listener));
    }

    public Span queryStatusAndGroups(int device) {
        CasaLog.info("DALIRequest: queryStatusAndGroups on A" + device);
        int address = encodeAddress(device);
        byte[] data = new byte[]{ /* query status */
                (byte) address, (byte) 0x90,
                /* query groups */
                (byte) address, (byte) 0xC0,
                (byte) address, (byte) 0xC1 };
        // Puts three pairs in one packet and reserves three slots: status, then the two group
        // queries.
        return enqueueAll( data, 0, 3 );
    }

    public void readMemoryBankWithListener(int device, int bank, int start, int count, DataListener listener) {
        // The memory-bank reads are queued first so the placeholder callback runs after them.
        // MemBankReadCallback receives the same bank, start and count.
        readMemoryBank(device, bank, start, count);
        DoneListener cb = new MemBankReadCallback(bank, start, count, listener);
        enqueueCallback(cb);
    }

    public void dispose() {
        // Returns the object to its freshly built state apart from label: no callback, no flags,
        // no data, no queued requests, no chained request.
        callback = null;
        resetCounters();
        reset();
        synchronized (requests) {
            requests.clear();
            stepIndex = 0;
        }
        chained = null;
    }

    public void resetCounters() {
        this.statusFlags = 0;
        this.finished = true;
    }

    public byte[] getDataBytes() {
        return dataBuffer.toByteArray2();
    }

    public byte[] getErrorBytes() {
        return errorBuffer.toByteArray2();
    }

    public void sendCommand(int device, int value, int command) {
        int address = encodeAddress(device);
        // Queued with command code 0x08 and no data slots. The following enqueueAll reserves two
        // slots, and SetLockCallback runs after both packets.
        addPacket( new byte[]{
                        (byte)0xA3, (byte)0x02, (byte)0xC3,
                        (byte)value, (byte)address, (byte)0x81 },
                (byte)0x08);
        enqueueAll(new byte[] { (byte) 0xC9, (byte)command, (byte)address, (byte)0x98, (byte)address, (byte)0x9C }, 1, 2);

        DoneListener cb = new SetLockCallback(value);
        enqueueCallback(cb);
    }

    public void start() {
        CasaLog.infoWithTime("Start  " + this);
        synchronized (requests) {
            // Rewinds to the first request without clearing collected data or flags. Call reset or
            // resetCounters before rerunning when fresh results are needed.
            stepIndex = 0;
        }
        processNext();
    }

    public void stop() {
        CasaLog.infoWithTime("Stop   " + this);
        // Ends the run, but with finished left true, unlike cancel.
        finish(true);
    }

    @Override
    public String toString() {
        synchronized (requests) {
            return String.format( Locale.US, "DALIRequest '%s' [step %d of %d] status:%02X, data:%s err:%s",
                    label != null ? label : "-", stepIndex, requests.size(), statusFlags, Utils.toHex(getDataBytes()), Utils.toHex(getErrorBytes()));
        }
    }

    public interface DataListener {
        // receives the data read by the request
        void onData( byte[] data);
    }

}
