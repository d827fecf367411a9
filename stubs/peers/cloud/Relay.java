// Stand-in for the product's cloud gateway stream (part of the cloud server stand-in, see CloudServer):
// a WebSocket that joins the wires a phone opens for a network. The network's gateway phone opens a
// backend wire, remote phones open frontend wires; messages go from frontends to the backend and
// back. Wires opened with a "client" (a foreign bridge) only report: their messages are kept.
package cloud;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class Relay extends WebSocketServer {
    static class Link {
        WebSocket conn;
        int wire;
        CloudServer.Net net;
        boolean backend;
        String client;
    }

    final CloudServer server;
    final List<Link> links = new ArrayList<>();
    /** What foreign bridges reported, per client. */
    public final Map<String, List<JSONObject>> reports = new HashMap<>();
    final CountDownLatch started = new CountDownLatch(1);

    Relay(CloudServer server, InetSocketAddress address) {
        super(address);
        this.server = server;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (server) {
            try {
                for (Link l : new ArrayList<>(links)) {
                    if (l.conn == conn) drop(l);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (server) {
            try {
                message(conn, new JSONObject(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void message(WebSocket conn, JSONObject m) throws JSONException {
        {
            String method = m.optString("method");
            int wire = m.optInt("wire");
            Link link = null;
            for (Link l : links) {
                if (l.conn == conn && l.wire == wire) link = l;
            }
            if (method.equals("open") && link == null) {
                open(conn, wire, m);
            } else if (method.equals("close") && link != null) {
                drop(link);
            } else if (link != null && link.net == null) {
                reports.computeIfAbsent(link.client, k -> new ArrayList<>()).add(m);
            } else if (link != null) {
                for (Link l : links) {
                    if (l.net == link.net && l.backend != link.backend) send(l, m);
                }
            }
        }
    }

    void open(WebSocket conn, int wire, JSONObject m) throws JSONException {
        Link link = new Link();
        link.conn = conn;
        link.wire = wire;
        if (m.has("client")) {
            link.client = m.optString("client");
            links.add(link);
            return;
        }
        CloudServer.Grant g = server.grants.get(m.optString("session"));
        if (g == null) return;
        link.net = g.net;
        link.backend = m.optInt("type") == 0;
        links.add(link);
        boolean peer = false;
        for (Link l : links) {
            if (l.net == link.net && l.backend) peer = true;
        }
        for (Link l : links) {
            if (l.net == link.net && !l.backend && (l == link || link.backend)) send(l, new JSONObject().put("method", "peerChanged").put("online", peer));
        }
    }

    void drop(Link link) throws JSONException {
        links.remove(link);
        for (Link l : links) {
            if (link.backend && l.net == link.net && !l.backend) send(l, new JSONObject().put("method", "peerChanged").put("online", false));
        }
    }

    void networkUpdated(CloudServer.Net net) throws JSONException {
        for (Link l : links) {
            if (l.net == net) send(l, new JSONObject().put("method", "networkUpdated").put("revision", net.revision));
        }
    }

    void send(Link l, JSONObject m) throws JSONException {
        JSONObject copy = new JSONObject(m.toString()).put("wire", l.wire);
        if (l.conn.isOpen()) l.conn.send(copy.toString());
    }
}
