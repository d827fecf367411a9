/*
 * Connects a WebSocket client to a CloudStream: opening, incoming text messages and closing are
 * passed on to the stream, and connect and disconnect also pass this socket so the stream knows
 * which socket reported. transport holds the raw socket only between onOpen and onClose, and
 * errors are only logged.
 */
package app.net.socket;

import veldenia.ambi.gateway.remote.CloudStream;

import app.util.CasaLog;

import java.net.Socket;
import java.net.URI;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The WebSocket under a CloudStream. transport is the open socket, null until the link is up.
 */
public class CloudSocket extends WebSocketClient {
    public final CloudStream stream;
    public final WebSocketImpl engine;
    public Socket transport;

    public CloudSocket(URI uri, CloudStream stream) {
        super(uri);
        this.stream = stream;
        // The connection object exists from construction on, so engine is fixed before any connect
        // call.
        this.engine = (WebSocketImpl) getConnection();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        transport = getSocket();
        stream.onConnected(this);
    }

    @Override
    public void onMessage(String message) {
        stream.onReceive(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        CasaLog.info(stream + " closed " + code + " " + reason);
        // Cleared before the stream is told, so the stream never sees a closed socket still set.
        transport = null;
        stream.onDisconnected(this);
    }

    @Override
    public void onError(Exception e) {
        CasaLog.error(stream + " socket error " + e, e);
    }
}
