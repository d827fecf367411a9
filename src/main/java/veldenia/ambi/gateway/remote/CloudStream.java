package veldenia.ambi.gateway.remote;

import android.os.Looper;

import app.gateway.wire.KeepAliveTask;
import app.gateway.wire.Message2;
import app.gateway.wire.Wire;
import app.gateway.wire.WireType;
import app.gateway.wire.DisconnectTask;
import app.model.Network;
import app.net.socket.CloudSocket;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One WebSocket to a cloud stream URL that carries the wires of several networks. Once started,
 * KeepAliveTask keeps it connected while wires exist, pings, and closes it when idle. Wires are
 * opened on each new connection; incoming messages go to their wire on the UI thread.
 */
public class CloudStream {
    public final Casa casa;
    public final String url;
    public final List<Wire> wires = new CopyOnWriteArrayList<>();
    /**
     * The wires whose open went out on the current socket.
     */
    public final List<Wire> openedWires = new ArrayList<>();
    public long lastWireClose;
    public long lastActivityTime;
    public int pingCounter;
    public int lastWireId;
    public Timer timer;
    public CloudSocket socket;

    public CloudStream(Casa casa, String url) {
        this.casa = casa;
        this.url = url;
    }

    public void onStart() {
        if (timer == null) {
            timer = new Timer("CloudStream", true);
            timer.schedule(new KeepAliveTask(this), 1000, 1000);
        }
    }

    /**
     * Cancels the keep-alive timer and closes the socket.
     */
    public void onStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        close();
    }

    /**
     * The open message goes out from updateWires, after the caller has set the wire's listener.
     */
    public Wire openWire(Network network, WireType type) {
        return addWire(new Wire(this, network, type));
    }

    public Wire addWire(Wire wire) {
        synchronized (this) {
            wire.wireId = ++lastWireId;
        }
        wires.add(wire);
        CasaLog.info(this + " openWire " + wire);
        Utils.postDelayed(casa, this::updateWires, 0);
        return wire;
    }

    /**
     * Connects when wires wait and no socket is up, and opens the wires not yet open on it. Runs
     * on the UI thread, where the wires' listeners work.
     */
    public synchronized void updateWires() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Utils.postDelayed(casa, this::updateWires, 0);
        } else if (socket == null) {
            if (!wires.isEmpty()) {
                lastActivityTime = System.currentTimeMillis();
                socket = new CloudSocket(URI.create(url), this);
                socket.connect();
            }
        } else if (isConnected()) {
            for (Wire wire : wires) {
                if (!openedWires.contains(wire)) {
                    openedWires.add(wire);
                    wire.sendOpen(casa.domain.token);
                }
            }
            openedWires.retainAll(wires);
        }
    }

    public boolean isConnected() {
        CloudSocket socket = this.socket;
        return socket != null && socket.isOpen();
    }

    public synchronized void send(Message2 message) {
        if (isConnected()) {
            lastActivityTime = System.currentTimeMillis();
            socket.send(message.payload.toString());
        } else {
            CasaLog.info(this + " not connected, dropped " + message);
        }
    }

    public synchronized void close() {
        if (socket != null) {
            new DisconnectTask(socket).run();
            socket = null;
            openedWires.clear();
        }
    }

    public void onConnected(CloudSocket socket) {
        CasaLog.info(this + " connected");
        Utils.postDelayed(casa, this::updateWires, 0);
    }

    public synchronized void onDisconnected(CloudSocket socket) {
        if (this.socket == socket) {
            this.socket = null;
            openedWires.clear();
        }
    }

    public void onReceive(String text) {
        lastActivityTime = System.currentTimeMillis();
        Message2 message = new Message2();
        try {
            message.payload = new JSONObject(text);
        } catch (JSONException e) {
            CasaLog.error(this + " bad message " + text, e);
            return;
        }
        int wireId = message.payload.optInt("wire");
        for (Wire wire : wires) {
            if (wire.wireId == wireId) {
                Utils.postDelayed(casa, () -> wire.dispatch(message), 0);
            }
        }
    }

    @Override
    public String toString() {
        return "CloudStream " + url;
    }
}
