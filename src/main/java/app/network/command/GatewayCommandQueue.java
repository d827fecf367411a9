/*
 * Turns lighting and management operations into GatewayCommand frames and sends them through the
 * device connection. Each setter builds a command with a fresh sequence and calls enqueue. enqueue
 * sorts the command into a normal or priority queue and replaces any queued command with the same
 * type and target; onPacketReady later drains both queues into packets. Requests that need an
 * answer go through sendRequest, which records a CommandRequest in pendingResponses.
 * readIncomingState answers it from a reply record, onCheck expires it, and onConnected answers
 * every outstanding one with null. Each of the three lists is locked on itself when changed or
 * copied.
 */
package app.network.command;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.core.GatewayState;
import app.ble.gateway.core.AdvUnitStatus;
import app.ble.gateway.core.BluetoothGateway;
import app.ble.gateway.core.CommandPacket;
import app.ble.gateway.core.DataHandler;
import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.InputType;
import app.ble.gateway.core.Marker;
import app.ble.gateway.core.NetworkConfiguration;
import app.core.DeviceListenerAdapter.PendingUpdate;
import app.model.BeaconTxPower;
import app.model.BitState;
import app.model.Cell;
import app.model.Network;
import app.model.NetworkStatus;
import app.model.Parameter;
import app.model.Scene2;
import app.model.SensorControl;
import app.model.Unit;
import app.ui.handlers.UnitIdentifyCallback;
import app.util.CasaLog;
import app.util.ByteReader;
import app.util.ByteWriter;
import app.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GatewayCommandQueue extends BluetoothGateway {
    public final List<GatewayCommand> normalQueue = new ArrayList<>();
    public final List<GatewayCommand> priorityQueue = new ArrayList<>();
    public final List<CommandRequest> pendingResponses = new ArrayList<>();
    /**
     * Starts at a random value in 1..255; nextSequence keeps it in that range.
     */
    public int sequence = new Random(System.currentTimeMillis()).nextInt(255) + 1;

    public GatewayCommandQueue(BluetoothConnector connector, DeviceConnection connection) {
        super(connector, connection);
    }

    /**
     * The pending list is copied and cleared under its lock, then the callbacks run with null data
     * on the connector's handler through PendingCallbackRunner. When there is no handler, the
     * requests are cleared without any callback.
     */
    @Override
    public void onConnected() {
        List<CommandRequest> pending;
        synchronized (this.pendingResponses) {
            pending = getPendingResponses();
            this.pendingResponses.clear();
        }
        BluetoothConnector connector = this.connector;
        Handler handler = connector != null ? connector.handler : null;
        if (handler != null && !pending.isEmpty()) {
            handler.post(new PendingCallbackRunner(pending));
        }
    }

    @Override
    public void onCheck() {
        // Iterates a snapshot so removals inside the loop are safe. A request past expiresAt gets
        // one null-data callback and leaves the list; clearing its callback stops it firing twice.
        for (CommandRequest request : getPendingResponses()) {
            boolean expired;
            if (System.currentTimeMillis() > request.expiresAt) {
                DataHandler callback = request.callback;
                if (callback != null) {
                    callback.handle(request.unit, request.type, null);
                    request.callback = null;
                }
                expired = true;
            } else {
                expired = false;
            }
            if (expired) {
                synchronized (this.pendingResponses) {
                    this.pendingResponses.remove(request);
                }
            }
        }
    }

    @Override
    public void deleteNode(int i) {
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeDeleteNode;
        command.target = i;
        command.sequence = nextSequence();
        enqueue(command);
        CasaLog.info("command " + command);
    }

    /**
     * Writes one state record: unit id, a flag byte with the state size in its low 4 bits plus 64
     * when a detail id follows, the optional detail id, then the state bytes. Example: a 3-byte
     * state with no detail id needs 5 bytes and gets flag byte 0x03. Returns false without writing
     * when room is short, and true without writing when there is no state.
     */
    @Override
    public boolean canSendState(PendingUpdate update, ByteWriter writer) {
        if (update.state == null) {
            return true;
        }
        int i = update.state.size;
        int i2 = i + 2;
        byte b = (byte) (i & 15);
        if (update.getDetailId() > 0) {
            b = (byte) (b | 64);
            i2++;
        }
        if (writer.remaining() < i2) {
            return false;
        }
        try {
            writer.writeByte(update.unit.id);
            writer.writeByte(b);
            if (update.getDetailId() > 0) {
                writer.writeByte(update.getDetailId());
            }
            update.state.writeTo(writer);
            return true;
        } catch (IOException e) {
            CasaLog.error(this + "StateRecord.exportTo failed " + e, e);
            return false;
        }
    }

    @Override
    public void onPacketReady(BluetoothGattCharacteristic characteristic, CommandPacket packet, boolean forceFlush, long time) {
        // Both queues are drained into local copies under their own locks, so enqueue can keep
        // adding while packets are built.
        List<GatewayCommand> normalCommands;
        synchronized (this.normalQueue) {
            normalCommands = new ArrayList<>(this.normalQueue);
            this.normalQueue.clear();
        }
        List<GatewayCommand> priorityCommands;
        synchronized (this.priorityQueue) {
            priorityCommands = new ArrayList<>(this.priorityQueue);
            this.priorityQueue.clear();
        }
        boolean wrotePriority = false;
        // Normal commands reuse the given packet when there is one. Each frame's size is computed
        // as in GatewayCommand.writeTo. When a frame does not fit, the current packet is written
        // and a fresh one started.
        if (!normalCommands.isEmpty()) {
            if (packet == null) {
                packet = newPacket(false, 6);
            }
            for (GatewayCommand command : normalCommands) {
                int remaining = packet.remaining();
                int i = command.payload.size + 3;
                if (command.sequence > 0) {
                    i++;
                }
                if (command.target > 0) {
                    i++;
                }
                if (remaining < i) {
                    connection.writePacket(packet, characteristic);
                    lastFlushTime = time;
                    packet = newPacket(false, 6);
                }
                command.writeTo(packet);
                // Any normal command forces the last packet out below.
                forceFlush = true;
            }
        }
        if (forceFlush) {
            connection.writePacket(packet, characteristic);
            lastFlushTime = time;
        }
        // Priority commands always start in a fresh priority packet, sent after the normal ones.
        // The first one needs no size check because that packet is empty.
        if (!priorityCommands.isEmpty()) {
            packet = newPacket(true, 6);
            for (GatewayCommand command : priorityCommands) {
                if (wrotePriority) {
                    int remaining = packet.remaining();
                    int i2 = command.payload.size + 3;
                    if (command.sequence > 0) {
                        i2++;
                    }
                    if (command.target > 0) {
                        i2++;
                    }
                    if (remaining < i2) {
                        connection.writePacket(packet, characteristic);
                        lastFlushTime = time;
                        packet = newPacket(true, 6);
                    }
                }
                command.writeTo(packet);
                wrotePriority = true;
            }
        }
        if (wrotePriority) {
            connection.writePacket(packet, characteristic);
            lastFlushTime = time;
        }
    }

    @Override
    public void identifyInput(Marker callback) {
        // The request has no unit, so a reply matches on sequence alone.
        byte[] data = {10};
        sendRequest(new CommandRequest(null, connection.network, CommandType.CommandTypeIdentifyInput, data, new IdentifyReplyHandler(callback)));
    }

    @Override
    public void onWritten() {
        DeviceConnection connection = this.connection;
        Network currentNetwork = connection != null ? connection.network : null;
        // Runs only for a loaded network. It sends a requested time sync once and, if the network
        // can be modified, synchronizes the configuration under its entries lock and records a
        // conflict in gatewayState.
        if (currentNetwork != null && currentNetwork.status == NetworkStatus.NetworkStatusLoaded) {
            if (this.timeSyncRequested) {
                sendTime();
                this.timeSyncRequested = false;
            }
            if (currentNetwork.canModify()) {
                NetworkConfiguration config = this.configuration;
                if (config != null) {
                    synchronized (config.entries) {
                        config.synchronize();
                    }
                    if (config.hasConflict()) {
                        this.gatewayState = GatewayState.GatewayStateConflict;
                    }
                }
            }
        }
    }

    @Override
    public void resumeAutomation(Cell group) {
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeResumeAutomation;
        // With no group the target stays 0, so writeTo omits the target byte.
        if (group != null) {
            command.target = group.id;
        }
        command.sequence = nextSequence();
        enqueue(command);
    }

    /**
     * Returns a copy so callers can iterate without the lock while callbacks remove entries.
     */
    public final List<CommandRequest> getPendingResponses() {
        synchronized (this.pendingResponses) {
            return new ArrayList<>(this.pendingResponses);
        }
    }

    // First byte: 0 = configuration notify, 255 = log dump, otherwise a list of unit states.
    // A state record with unit id 240 carries the reply to a pending request.
    @Override
    public void readIncomingState(ByteReader reader) throws IOException {
        this.connection.timestamps[8] = System.currentTimeMillis();
        this.connection.touch();
        // Empty input is ignored after the connection has been touched.
        if (reader.getCount() >= 1) {
            int peekByte = reader.peekByte() & 0xff;
            Network currentNetwork = this.connection.network;
            if (peekByte == 0) {
                // The first byte is consumed and the rest of the reader is queued for the
                // configuration; without a configuration nothing is read.
                NetworkConfiguration config = this.configuration;
                if (config != null) {
                    reader.readByte();
                    synchronized (config.pendingNotifies) {
                        config.pendingNotifies.add(reader);
                    }
                }
            } else if (peekByte == 255) {
                reader.readByte();
                BluetoothGateway.dumpLog(reader);
            } else {
                // The low 4 flag bits give the state length.
                while (reader.available() >= 3) {
                    int unitId = reader.readByte() & 0xff;
                    int flags = reader.readByte() & 0xff;
                    int length = flags & 15;
                    Unit unit = null;
                    if (unitId == 240) {
                        // The reply's unit id and sequence count toward the length, hence the
                        // minus 2. Example: flags 0x05 gives these two bytes and a 3-byte reply.
                        int replyUnitId = reader.readByte() & 0xff;
                        int replySequence = reader.readByte() & 0xff;
                        length -= 2;
                        BitState replyState = BitState.readFrom(reader, length);
                        for (CommandRequest request : getPendingResponses()) {
                            Unit requestUnit = request.unit;
                            boolean matched;
                            // A request matches when its sequence, held in attempts, equals the
                            // reply's and its unit, if any, has the reply's unit id. Every
                            // matching request gets the reply bytes once and is removed. The
                            // callback receives the network's unit for the reply's unit id.
                            if (requestUnit != null && requestUnit.id != replyUnitId || request.attempts != replySequence) {
                                matched = false;
                            } else {
                                DataHandler callback = request.callback;
                                if (callback != null) {
                                    callback.handle(request.network.getUnit(replyUnitId), request.type, replyState.toBytes());
                                    request.callback = null;
                                }
                                matched = true;
                            }
                            if (matched) {
                                synchronized (this.pendingResponses) {
                                    this.pendingResponses.remove(request);
                                }
                            }
                        }
                        continue;
                    }
                    // Optional bytes follow in fixed order: a level byte when bit 32 is set, a
                    // condition byte when bit 64 is set, then the state. Bit 128 marks the unit
                    // online.
                    int level = (flags & 32) != 0 ? reader.readByte() & 0xff : 0;
                    int condition = (flags & 64) != 0 ? reader.readByte() & 0xff : 0;
                    BitState state = BitState.readFrom(reader, length);
                    if (currentNetwork != null) {
                        unit = currentNetwork.getUnit(unitId);
                    }
                    boolean online = (flags & 128) != 0;
                    if (unit != null) {
                        // Bit 16 passes 14 instead of 0 to updateState. The level byte becomes a
                        // 0..1 ratio, so 128 gives about 0.502.
                        int i3 = (flags & 16) != 0 ? 14 : 0;
                        AdvUnitStatus stateFlag = AdvUnitStatus.ADV_UNIT_UNDEFINED;
                        unit.updateState(state, condition, online, true, i3, 256);
                        unit.setLevelRatio(((float) level) / 255.0f);
                        continue;
                    }
                    // A record for a unit the network lacks triggers postNetworkTask only when it
                    // reports offline.
                    if (!online) {
                        postNetworkTask(unitId, true, 10000);
                    }
                }
            }
        }
    }

    @Override
    public void onReady() {
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeReset;
        command.sequence = nextSequence();
        enqueue(command);
    }

    @Override
    public void sendTime() {
        DeviceConnection connection = this.connection;
        Network n = connection.network;
        // Calls the base sendTime only when there is a time zone, a protocol version of at least 1
        // and a modifiable network. BluetoothGattSession parses that protocol version from the
        // connection characteristic.
        if (n != null && n.timeZone != null && connection.protocolVersion >= 1 && n.canModify()) {
            super.sendTime();
        }
    }

    @Override
    public void onDevicePacket(BeaconTxPower power, Unit unit, int i) {
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeStartCalibration;
        command.sequence = nextSequence();
        command.target = unit.id;
        // Payload: the power ordinal, then i as a byte.
        BitState state = new BitState(2);
        state.setByte(0, (byte) power.ordinal());
        state.setByte(1, (byte) i);
        command.payload = state;
        enqueue(command);
    }

    @Override
    public void restoreLastLevel(Cell group) {
        // Uses the same types and target as setDimmer, so a later dimmer call replaces a queued
        // restore and the reverse. The payload here is 5 bytes instead of 1.
        GatewayCommand command = new GatewayCommand();
        if (group != null) {
            command.type = CommandType.CommandTypeGroupLevel;
            command.target = group.id;
        } else {
            command.type = CommandType.CommandTypeAllUnitsLevel;
        }
        command.sequence = nextSequence();
        BitState state = new BitState(5);
        state.setByte(0, (byte) 255);
        state.setByte(1, (byte) 1);
        state.setByte(2, (byte) 0);
        state.setByte(3, (byte) 0);
        state.setByte(4, (byte) 1);
        command.payload = state;
        enqueue(command);
    }

    /**
     * Routes ordinals 10, 11, 12 and 53, plus the extended packet and extended upgrade types, to
     * the priority queue; all others go to the normal queue. A queued command with the same type
     * and target is replaced, so only the latest survives: two setDimmer calls for group 3 before
     * a flush send only the second. flushStateChanges is called afterwards.
     */
    public void enqueue(GatewayCommand command) {
        List<GatewayCommand> list;
        boolean priority;
        int ordinal = command.type.ordinal();
        // some command types go through the priority queue
        if (ordinal != 53) {
            switch (ordinal) {
                case 10:
                case 11:
                case 12:
                    priority = true;
                    break;
                default:
                    if (command.type != CommandType.CommandTypeExtPacket && command.type != CommandType.CommandTypeExecuteExtendedUpgrade) {
                        priority = false;
                        break;
                    } else {
                        priority = true;
                        break;
                    }
            }
        } else {
            priority = true;
        }
        if (priority) {
            list = this.priorityQueue;
        } else {
            list = this.normalQueue;
        }
        synchronized (list) {
            // Iterates a copy so removing from the list is safe.
            for (GatewayCommand queued : new ArrayList<>(list)) {
                if (command.type == queued.type && command.target == queued.target) {
                    list.remove(queued);
                }
            }
            list.add(command);
        }
        flushStateChanges();
    }

    /**
     * Increments with wrap: 255 becomes 256 and is reset to 1. Results stay in 1..255 and are
     * never 0, so every frame carries a sequence byte.
     */
    public int nextSequence() {
        this.sequence++;
        int i = this.sequence;
        if (i == 0 || i > 255) {
            this.sequence = 1;
        }
        return this.sequence;
    }

    @Override
    public void setVertical(float f, Cell group) {
        GatewayCommand command = new GatewayCommand();
        if (group != null) {
            command.type = CommandType.CommandTypeGroupVertical;
            command.target = group.id;
        } else {
            command.type = CommandType.CommandTypeAllUnitsVertical;
        }
        command.sequence = nextSequence();
        // f of 0..1 maps to 0..255, so 0.5 rounds to 128.
        command.setSinglePayload(Math.round(f * 255.0f));
        enqueue(command);
    }

    /**
     * The request is listed before its command is queued so an early reply can still match.
     * attempts of 0 or less gets a fresh sequence, while a positive value is kept. The command's
     * sequence byte carries that value for readIncomingState to match.
     */
    public void sendRequest(CommandRequest request) {
        synchronized (this.pendingResponses) {
            this.pendingResponses.add(request);
        }
        if (request.attempts <= 0) {
            request.attempts = nextSequence();
        }
        GatewayCommand command = new GatewayCommand();
        command.type = request.type;
        if (request.unit != null) {
            command.target = request.unit.id;
        }
        command.payload = new BitState(request.payload);
        command.sequence = request.attempts;
        enqueue(command);
    }

    @Override
    public void setTemperature(int i, Cell group) {
        // Capped at 12750 so dividing by 50 fits a byte: 12750 gives 255 and 2700 gives 54.
        if (i > 12750) {
            i = 12750;
        }
        GatewayCommand command = new GatewayCommand();
        if (group != null) {
            command.type = CommandType.CommandTypeGroupTemperature;
            command.target = group.id;
        } else {
            command.type = CommandType.CommandTypeAllUnitsTemperature;
        }
        command.sequence = nextSequence();
        command.setSinglePayload(i / 50);
        enqueue(command);
    }

    @Override
    public void setWhite(float f, Cell group) {
        GatewayCommand command = new GatewayCommand();
        if (group != null) {
            command.type = CommandType.CommandTypeGroupWhite;
            command.target = group.id;
        } else {
            command.type = CommandType.CommandTypeAllUnitsWhite;
        }
        command.sequence = nextSequence();
        command.setSinglePayload(Math.round(f * 255.0f));
        enqueue(command);
    }

    @Override
    public void setWhiteColorBalance(float f, Cell group) {
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeWhiteColorBalance;
        if (group != null) {
            command.target = group.id;
        }
        command.sequence = nextSequence();
        command.setSinglePayload(Math.round(f * 255.0f));
        enqueue(command);
    }

    @Override
    public void setDimmer(float f, Cell group) {
        GatewayCommand command = new GatewayCommand();
        if (group != null) {
            command.type = CommandType.CommandTypeGroupLevel;
            command.target = group.id;
        } else {
            command.type = CommandType.CommandTypeAllUnitsLevel;
        }
        command.sequence = nextSequence();
        // Same 0..255 scaling as setVertical; without a group the all-units type is used.
        command.setSinglePayload(Math.round(f * 255.0f));
        enqueue(command);
    }

    @Override
    public void setMode(int i, Cell group) {
        // i is split high byte first, so 0x12AB34 gives 0x12, 0xAB, 0x34.
        BitState state = new BitState(3);
        state.setByte(0, (byte) ((i >> 16) & 0xff));
        state.setByte(1, (byte) ((i >> 8) & 0xff));
        state.setByte(2, (byte) (i & 0xff));
        GatewayCommand command = new GatewayCommand();
        if (group != null) {
            command.type = CommandType.CommandTypeGroupColor;
            command.target = group.id;
        } else {
            command.type = CommandType.CommandTypeAllUnitsColor;
        }
        command.sequence = nextSequence();
        command.payload = state;
        enqueue(command);
    }

    @Override
    public void setPhysicalLevel(float f, float f2, float f3, Unit unit) {
        float low = Utils.clamp01(f2);
        float high = Utils.clamp01(f3);
        // low is pulled down to high so the range never inverts; f is scaled without that step.
        if (low > high) {
            low = high;
        }
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeSetPhysicalLevel;
        command.target = unit.id;
        command.sequence = nextSequence();
        BitState state = new BitState(3);
        state.setByte(0, (byte) Math.round(f * 255.0f));
        state.setByte(1, (byte) Math.round(255.0f * low));
        state.setByte(2, (byte) Math.round(high * 255.0f));
        command.payload = state;
        enqueue(command);
    }

    @Override
    public void clearOverheatStatus(Unit unit) {
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeAckOverheat;
        command.target = unit.id;
        command.sequence = nextSequence();
        enqueue(command);
    }

    @Override
    public void setSceneLevel(float f, Scene2 scene) {
        byte round = (byte) Math.round(f * 255.0f);
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeSceneLevel;
        command.target = scene.sceneId;
        command.sequence = nextSequence();
        // Payload: the level byte, then 0, 0, 1.
        BitState state = new BitState(4);
        state.setByte(0, round);
        state.setByte(1, (byte) 0);
        state.setByte(2, (byte) 0);
        state.setByte(3, (byte) 1);
        command.payload = state;
        enqueue(command);
    }

    @Override
    public void handleButton(Unit unit, int i, boolean z) {
        GatewayCommand command = new GatewayCommand();
        CommandType firstAttribute = CommandType.CommandTypeAttribute0;
        // The type comes from ALL_TYPES at 55 + i, so i = 2 gives index 57. An index outside the
        // array falls back to __zeroPlaceHolder. The payload is 255 when z is true, else 0.
        int index = 55 + i;
        CommandType type = CommandType.__zeroPlaceHolder;
        if (index >= 0) {
            CommandType[] values = CommandType.ALL_TYPES;
            if (index < values.length) {
                type = values[index];
            }
        }
        command.type = type;
        if (unit != null) {
            command.target = unit.id;
        }
        command.setSinglePayload(z ? 255 : 0);
        command.sequence = nextSequence();
        enqueue(command);
    }

    @Override
    public void activateTimers() {
        GatewayCommand command = new GatewayCommand();
        command.type = CommandType.CommandTypeActivateTimers;
        command.sequence = nextSequence();
        enqueue(command);
    }

    @Override
    public void setParameter(Parameter parameter, Unit unit) {
        byte[] data = {(byte) parameter.tag};
        // Sent as a tracked request carrying the parameter tag; the reply, or a null timeout
        // answer, reaches ParameterReplyCallback.
        sendRequest(new CommandRequest(unit, CommandType.CommandTypeGetParameter, data, new ParameterReplyCallback(parameter)));
    }

    @Override
    public void setSensorControl(SensorControl sensor, Unit unit) {
        GatewayCommand command = new GatewayCommand();
        // Queued directly rather than through sendRequest, so no reply callback is kept.
        command.type = CommandType.CommandTypeGetSensor;
        command.target = unit.id;
        command.sequence = nextSequence();
        command.setSinglePayload(sensor.tag);
        enqueue(command);
    }

    /**
     * Turns an identify reply into a UnitIdentifyCallback call. The first data byte indexes
     * InputType.VALUES, giving null when out of range. A missing unit or missing data, as from a
     * timeout or reconnect, reports null, null.
     */
    public static final class IdentifyReplyHandler implements DataHandler {
        public final Marker callback;

        @Override
        public void handle(Unit unit, CommandType commandType, byte[] data) {
            InputType inputType = null;
            if (unit != null && data != null) {
                CasaLog.info(this + "identify " + unit + " data=" + Utils.toHex(data));
                Marker callback = this.callback;
                if (callback != null) {
                    byte b = data[0];
                    InputType defaultType = InputType.InputTypeSmartSwitch;
                    if (b >= 0 && b < InputType.VALUES.length) {
                        inputType = InputType.VALUES[b];
                    }
                    ((UnitIdentifyCallback) callback).onUnitFound(unit, inputType);
                }
            } else {
                Marker callback = this.callback;
                if (callback != null) {
                    ((UnitIdentifyCallback) callback).onUnitFound(null, null);
                }
            }
        }

        public IdentifyReplyHandler(Marker callback) {
            this.callback = callback;
        }
    }
}
