package app.ble.auth;

import android.bluetooth.BluetoothGattCharacteristic;

import app.ble.gateway.core.AuthType;
import app.ble.gateway.core.CallbackBridge;
import app.ble.gateway.core.CommandPacket;
import app.ble.gateway.core.DeviceAction;
import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.DeviceEvent;
import app.ble.gateway.core.GattEvent;
import app.ble.gateway.core.Marker;
import app.ble.gateway.core.auth.AuthCallback;
import app.model.Network;
import app.model.Parameter;
import app.model.Unit;
import app.network.command.GatewayCommandQueue;
import app.util.ByteReader;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gateway over a secure session. Besides the command queue it sends requests to single units
 * as data packets (type 7): sequence, request type, unit id and the request's bytes. The unit
 * answers with a data packet of the same sequence, a status byte (0 ok) and the answer's bytes.
 */
public class GatewayRequestHandler extends GatewayCommandQueue implements AuthChannel {
    public static final int REQUEST_IDENTIFY_INPUT = 1;
    public static final int REQUEST_PARAMETER = 2;
    public static final int REQUEST_DALI = 4;

    /** Signs the session with a signature from the cloud (command 11 on the auth characteristic). */
    public static class CommandSender extends DeviceAction {
        public CommandSender(DeviceConnection target) {
            super(target);
            timeout = 15000;
        }

        /** The cloud signs the unit's nonce with the role the user has in the network. */
        @Override
        public void onApplied(DeviceAction action) {
            Network network = target.network;
            target.connector.domain.cloud.request("network/" + network.id + "/signature?nonce=" + Utils.toHex(target.nonce),
                    "signatureAuth ", network.session, true, "GET", null, CloudConnector.ResponseType.ByteArray, new AuthSignatureHandler(this, action));
        }

        /** The unit tells the role it granted on the signature (message 12). */
        @Override
        public boolean accept(DeviceAction action, DeviceEvent event) {
            return event.action == GattEvent.Event_wasAuthBySig;
        }

        public void onAuthFailed(DeviceAction action) {
            action.target.finishAction(action, true);
            if (action.callbackHandle != null) {
                action.callbackHandle.onResult(false);
            }
        }
    }

    /** A request to one unit; it waits for the secure session before it goes out. */
    public final class Request implements Task {
        public final int type;
        public final byte[] data;
        public final Unit unit;
        public final ResponseHandler handler;
        public int sequence;
        public long delay;
        public long expiresAt;

        public Request(int type, byte[] data, Unit unit, ResponseHandler handler) {
            this.type = type;
            this.data = data;
            this.unit = unit;
            this.handler = handler;
        }

        @Override
        public DeviceConnection getDevice() {
            return connection;
        }

        @Override
        public void setDelay(long delay) {
            this.delay = delay;
        }

        @Override
        public void start() {
            connector.handler.postDelayed(() -> send(this), delay);
        }
    }

    public final List<Request> requests = new ArrayList<>();
    public final List<Request> waiting = new ArrayList<>();

    public GatewayRequestHandler(BluetoothConnector connector, DeviceConnection connection) {
        super(connector, connection);
    }

    @Override
    public void sendPacket(byte[] data, Unit unit, AuthCallback.Listener listener, int type) {
        ResponseHandler handler = type == REQUEST_DALI ? new DaliCommandHandler(this, unit != null ? unit.id : 0, 2, unit, listener) : null;
        new Request(type, data, unit, handler).start();
    }

    /** Sends the DALI packet of the bridged request again, with attemptsLeft retries after it. */
    public void executeDali(DeviceConnection device, Unit unit, AuthCallback.Listener callback, int attemptsLeft) {
        byte[] payload = ((CallbackBridge) callback).handle.payload;
        new Request(REQUEST_DALI, Arrays.copyOfRange(payload, 1, payload.length), unit,
                new DaliCommandHandler(this, unit != null ? unit.id : 0, attemptsLeft, unit, callback)).start();
    }

    @Override
    public void identifyInput(Marker callback) {
        new Request(REQUEST_IDENTIFY_INPUT, new byte[]{10}, null, new SmartSwitchHandler(this, callback)).start();
    }

    @Override
    public void setParameter(Parameter parameter, Unit unit) {
        new Request(REQUEST_PARAMETER, new byte[]{(byte) parameter.tag}, unit, new NameResponseHandler(parameter)).start();
    }

    public void send(Request request) {
        BluetoothGattCharacteristic characteristic = stateCharacteristic;
        if (!connection.isAuthorized() || characteristic == null) {
            synchronized (waiting) {
                waiting.add(request);
            }
            return;
        }
        CommandPacket packet = new CommandPacket(connection, AuthType.AuthTypeManager, connection.getMtu(), false, 7);
        synchronized (requests) {
            request.sequence = nextSequence();
            request.expiresAt = System.currentTimeMillis() + 5000;
            requests.add(request);
        }
        boolean written = false;
        try {
            packet.writeByte(request.sequence);
            packet.writeByte(request.type);
            packet.writeByte(request.unit != null ? request.unit.id : 0);
            packet.write(request.data);
            written = connection.writePacket(packet, characteristic);
        } catch (IOException e) {
            CasaLog.error(this + " send " + e, e);
        }
        if (!written) {
            answer(request, null, null);
        }
    }

    /** Granted by the cloud's signature, the requests that waited go out too. */
    @Override
    public void onPower(boolean admin) {
        if (admin) {
            onReset();
        }
    }

    /**
     * The requests that waited for the session go out now. A session the key store gave no role
     * asks the cloud to sign it, for a network the cloud knows.
     */
    @Override
    public void onReset() {
        if (connection.isAuthenticated() && !connection.isAuthorized() && connection.network != null && connection.network.id != null) {
            connection.enqueueAction(new CommandSender(connection));
            return;
        }
        List<Request> tasks;
        synchronized (waiting) {
            tasks = new ArrayList<>(waiting);
            waiting.clear();
        }
        if (!tasks.isEmpty()) {
            connector.handler.post(new TaskRunner(tasks));
        }
    }

    @Override
    public void onIncomingData(ByteReader reader) {
        try {
            int sequence = reader.readUnsignedByte();
            int status = reader.readUnsignedByte();
            Request request = null;
            synchronized (requests) {
                for (Request r : requests) {
                    if (r.sequence == sequence) {
                        request = r;
                    }
                }
            }
            if (request != null) {
                answer(request, status == 0 ? (request.unit != null ? request.unit : connection.unit) : null, status == 0 ? new ByteReader(reader.remainingBytes()) : null);
            }
        } catch (IOException e) {
            CasaLog.error(this + " onIncomingData " + e, e);
        }
    }

    @Override
    public void onCheck() {
        super.onCheck();
        List<Request> expired = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (System.currentTimeMillis() > r.expiresAt) {
                    expired.add(r);
                }
            }
        }
        for (Request r : expired) {
            answer(r, null, null);
        }
    }

    public void answer(Request request, Unit unit, ByteReader reader) {
        synchronized (requests) {
            requests.remove(request);
        }
        if (request.handler != null) {
            request.handler.onResponse(unit, request, reader);
        }
    }
}
