// Stand-in for the product's cloud server, which can't be had here: the HTTP API and the gateway
// WebSocket that the app's cloud code (app/cloud, app/gateway) calls, with its state in memory.
// Fixture data, fixture images and firmware files are read from a data folder. It signs units'
// sessions for users of a network with a key of its own (units hold the public half). A network
// changed through it is pushed to the devices of its users (kept in pushes, for delivery).
// Start: java -cp <test class path> cloud.CloudServer [httpPort] [wsPort] [dataFolder]
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every HTTP request through one synchronized handler that splits the path into segments,
 * dispatches on the first segment, and turns a thrown Reply into its status, any other exception
 * into 400, a null result into 204 and other results into bytes, plain text or JSON. Users,
 * networks, sites, grants and sent pushes live only in this object's maps, so they are lost when
 * the process ends, and random UUIDs serve as ids and sessions. A caller's role on a network comes
 * from a grant handed out with each listed network entry, or else from the higher of the caller's
 * network role and site role, where -1 means none, 2 allows edits and 3 allows administration. A
 * PUT of a network is merged only when its revision matches the stored one, and a merge bumps the
 * revision, snapshots the old network into history, notifies the relay and records pushes for
 * devices whose users hold a role on the network or its site.
 */
public class CloudServer {
    public static class User {
        public String uuid, session;
        public JSONObject profile = new JSONObject(); // email, password, firstName, lastName, company, mobile
        String email() { return profile.optString("email"); }
    }

    public static class Net {
        public String id, siteId;
        public int cloudId, revision = 1;
        public JSONObject json;
        public final Map<String, Integer> acl = new LinkedHashMap<>();   // user uuid -> role ordinal
        public final Map<String, byte[]> images = new HashMap<>();
        public final List<JSONObject> history = new ArrayList<>();       // {id,type,time,deviceName,description} + "network"
    }

    public static class Site {
        public String id;
        public JSONObject json;
        public final Map<String, Integer> acl = new LinkedHashMap<>();
    }

    /** A network session: who holds it and with which role. */
    static class Grant {
        Net net;
        String uuid;
        int role;
    }

    public static final int ADMIN = 3;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Net> networks = new LinkedHashMap<>();
    public final Map<String, Site> sites = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> feedback = new LinkedHashMap<>();
    /** Mails the server sent: {to, password}; a reset sets a new password and mails it. */
    public final List<JSONObject> mails = new ArrayList<>();
    /** Device reports per phone (its push token): devices, deviceName, pushToken, user (uuid or ""). */
    public final Map<String, JSONObject> devices = new HashMap<>();
    /** Push messages sent: {to: a push token, data: {network, revision}}. */
    public final List<JSONObject> pushes = new ArrayList<>();
    final Map<String, Grant> grants = new HashMap<>();
    /** The key the server signs units' sessions with; units hold its public half. */
    public final KeyPair signingKey;
    public final File data;
    public final HttpServer http;
    public final Relay relay;
    int nextId = 1;

    public CloudServer(int httpPort, int wsPort, File data) throws Exception {
        this.data = data;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        signingKey = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        relay = new Relay(this, new InetSocketAddress("127.0.0.1", wsPort));
        relay.startAndWait();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String streamUrl() {
        return "ws://127.0.0.1:" + relay.getPort() + "/";
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        relay.stop(1000);
    }

    public static void main(String[] args) throws Exception {
        CloudServer s = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8081, new File(args.length > 2 ? args[2] : "cloud-data"));
        System.out.println("cloud server at " + s.url() + " stream " + s.streamUrl() + " data " + s.data);
    }

    static class Reply extends Exception {
        final int status;
        Reply(int status) { this.status = status; }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out = null;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            out = route(ex.getRequestMethod(), p, in, ex);
            if (out == null) status = 204;
        } catch (Reply r) {
            status = r.status;
            out = "status " + status;
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            out = String.valueOf(e);
        }
        byte[] body = out == null ? new byte[0] : out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        if (out != null) {
            ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream"
                    : out instanceof String ? "text/plain" : "application/json");
        }
        ex.sendResponseHeaders(status, status == 204 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    Object route(String m, String[] p, byte[] in, HttpExchange ex) throws Exception {
        boolean json = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json");
        JSONObject body = json && in.length > 0 && in[0] == '{' ? new JSONObject(new String(in, StandardCharsets.UTF_8)) : new JSONObject();
        String a = p[0], b = p.length > 1 ? p[1] : null, c = p.length > 2 ? p[2] : null;
        String q = ex.getRequestURI().getQuery();
        switch (a) {
            case "user": return user(m, b, body, ex);
            case "site": return site(m, p, body, ex);
            case "network": return network(m, p, body, in, ex);
            case "feedback":
                if (m.equals("POST")) {
                    feedback.put(feedback.size() + 1, body);
                    return null;
                }
                return found(feedback.get(Integer.valueOf(b)));
            case "devices":
                devices.put(body.optString("pushToken"), body.put("user", caller(ex) == null ? "" : caller(ex).uuid));
                return null;
            case "init": return new JSONObject(read("init.json"));
            case "firmware": return file("firmware/" + b + ".bin");
            case "fixture":
                // the unpair key of a unit, by its hash
                if (b.startsWith("unpair")) return found(new JSONObject(read("unpair.json")).optString(query(q, "hash"), null));
                if (c == null) return new JSONObject(read("fixture/" + b + ".json"));
                if (c.equals("image")) return file("fixture/" + b + ".png");
                // firmware/<model>, vendor_firmware_image, addon_firmware_image, changeconfig/<to>/<model>
                return file("fixture/" + String.join("/", java.util.Arrays.copyOfRange(p, 1, p.length)) + ".bin");
        }
        throw new Reply(404);
    }

    Object user(String m, String b, JSONObject body, HttpExchange ex) throws Exception {
        if (m.equals("POST") && b == null) {
            if (findUser(body.optString("email")) != null) throw new Reply(401);
            User u = new User();
            u.uuid = UUID.randomUUID().toString();
            u.session = UUID.randomUUID().toString();
            setProfile(u, body);
            users.put(u.uuid, u);
            return new JSONObject().put("user", u.uuid).put("session", u.session);
        }
        if ("login".equals(b)) {
            User u = login(body);
            u.session = UUID.randomUUID().toString();
            return account(u);
        }
        if ("reset".equals(b)) {
            reset(body.optString("email"));
            return null;
        }
        User u = caller(ex);
        User target = users.get(b);
        if (u == null || target == null) throw new Reply(target == null ? 404 : 401);
        if (u != target) throw new Reply(403);
        switch (m) {
            case "GET": return account(u);
            case "PUT":
                setProfile(u, body);
                return new JSONObject().put("user", u.uuid).put("session", u.session);
            case "DELETE":
                if (!u.profile.optString("password").equals(body.optString("password"))) throw new Reply(403);
                users.remove(u.uuid);
                for (Net n : networks.values()) n.acl.remove(u.uuid);
                for (Site s : sites.values()) s.acl.remove(u.uuid);
                return null;
        }
        throw new Reply(405);
    }

    void setProfile(User u, JSONObject body) throws JSONException {
        for (String k : new String[]{"email", "password", "firstName", "lastName", "company", "mobile"}) {
            if (body.has(k)) u.profile.put(k, body.get(k));
        }
    }

    User login(JSONObject body) throws Reply {
        User u = findUser(body.optString("email"));
        if (u == null || !u.profile.optString("password").equals(body.optString("password"))) throw new Reply(401);
        return u;
    }

    void reset(String email) throws Exception {
        User u = findUser(email);
        if (u == null) throw new Reply(404);
        String pw = UUID.randomUUID().toString().substring(0, 8);
        u.profile.put("password", pw);
        mails.add(new JSONObject().put("to", email).put("password", pw));
    }

    public User findUser(String emailOrUuid) {
        for (User u : users.values()) {
            if (u.email().equals(emailOrUuid) || u.uuid.equals(emailOrUuid)) return u;
        }
        return null;
    }

    /** The signed-in user from X-Veldenia-User, or from X-Veldenia-Session when that holds a user session. */
    User caller(HttpExchange ex) {
        for (String h : new String[]{"X-Veldenia-User", "X-Veldenia-Session"}) {
            String s = ex.getRequestHeaders().getFirst(h);
            for (User u : users.values()) {
                if (s != null && s.equals(u.session)) return u;
            }
        }
        return null;
    }

    /** The caller's role on the network: by its network session, else by the user's network or site role. */
    int role(HttpExchange ex, Net n) {
        Grant g = grants.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Veldenia-Session")));
        if (g != null && g.net == n) return g.role;
        User u = caller(ex);
        if (u == null) return -1;
        Site s = n.siteId == null ? null : sites.get(n.siteId);
        return Math.max(n.acl.getOrDefault(u.uuid, -1), s == null ? -1 : s.acl.getOrDefault(u.uuid, -1));
    }

    JSONObject account(User u) throws JSONException {
        JSONObject j = new JSONObject(u.profile.toString()).put("uuid", u.uuid).put("session", u.session);
        j.remove("password");
        JSONArray ss = new JSONArray(), ns = new JSONArray();
        for (Site s : sites.values()) {
            if (!s.acl.containsKey(u.uuid)) continue;
            JSONArray sn = new JSONArray();
            for (Net n : networks.values()) {
                if (s.id.equals(n.siteId)) sn.put(entry(n, u.uuid, s.acl.get(u.uuid)));
            }
            ss.put(new JSONObject(s.json.toString()).put("role", s.acl.get(u.uuid)).put("networks", sn));
        }
        for (Net n : networks.values()) {
            if (n.acl.containsKey(u.uuid)) ns.put(entry(n, u.uuid, n.acl.get(u.uuid)));
        }
        return j.put("sites", ss).put("networks", ns);
    }

    /** A network as listed to a user, with a new network session for that user. */
    JSONObject entry(Net n, String uuid, int role) throws JSONException {
        return new JSONObject().put("id", n.id).put("network", n.id).put("name", n.json.optString("name"))
                .put("type", n.json.optInt("type")).put("role", role).put("keyID", role)
                .put("session", grant(n, uuid, role));
    }

    String grant(Net n, String uuid, int role) {
        Grant g = new Grant();
        g.net = n;
        g.uuid = uuid;
        g.role = role;
        String s = UUID.randomUUID().toString();
        grants.put(s, g);
        return s;
    }

    Net net(String idOrCloudId) throws Reply {
        for (Net n : networks.values()) {
            if (n.id.equals(idOrCloudId) || String.valueOf(n.cloudId).equals(idOrCloudId)) return n;
        }
        throw new Reply(404);
    }

    Object network(String m, String[] p, JSONObject body, byte[] in, HttpExchange ex) throws Exception {
        String b = p.length > 1 ? p[1] : null, c = p.length > 2 ? p[2] : null, d = p.length > 3 ? p[3] : null;
        if (b == null && m.equals("POST")) {
            User u = caller(ex);
            Net n = new Net();
            n.id = UUID.randomUUID().toString();
            n.cloudId = nextId++;
            body.remove("token");
            n.json = body;
            if (u != null) n.acl.put(u.uuid, ADMIN);
            networks.put(n.id, n);
            return new JSONObject().put("network", n.id).put("session", grant(n, u == null ? null : u.uuid, ADMIN)).put("keyID", ADMIN);
        }
        if ("session".equals(b)) {
            // e-mail login: every network of that account, each with a session
            User u = login(body);
            JSONArray list = new JSONArray();
            for (Net n : networks.values()) {
                int r = Math.max(n.acl.getOrDefault(u.uuid, -1), n.siteId == null ? -1 : sites.get(n.siteId).acl.getOrDefault(u.uuid, -1));
                if (r >= 0) list.put(entry(n, u.uuid, r));
            }
            return list;
        }
        if ("password".equals(b)) {
            reset(body.optString("email"));
            return null;
        }
        if ("macs".equals(b)) {
            JSONArray list = new JSONArray();
            for (Net n : networks.values()) {
                if (c.equalsIgnoreCase(n.json.optString("bridgeMac"))) list.put(new JSONObject(n.json.toString()).put("id", n.id));
            }
            return list;
        }
        Net n = net(b);
        if ("session".equals(c)) {
            if (m.equals("POST")) {
                User u = login(body);
                int r = Math.max(n.acl.getOrDefault(u.uuid, -1), n.siteId == null ? -1 : sites.get(n.siteId).acl.getOrDefault(u.uuid, -1));
                if (r < 0) throw new Reply(403);
                return entry(n, u.uuid, r);
            }
            int r = role(ex, n);
            if (r < 0) throw new Reply(401);
            return new JSONObject().put("session", grant(n, caller(ex).uuid, r));
        }
        int role = role(ex, n);
        if (role < 0) throw new Reply(401);
        if ("image".equals(c)) {
            if (m.equals("GET")) return found(n.images.get(d));
            if (role < 2) throw new Reply(403);
            n.images.put(d, in);
            return "img" + d;
        }
        if ("signature".equals(c)) {
            // a unit's session signed for the caller: the role, then the signature over the nonce and the role
            byte[] role1 = {(byte) role};
            return cat(role1, sign(cat(app.util.Utils.hexToBytes(query(ex.getRequestURI().getQuery(), "nonce")), role1)));
        }
        if ("history".equals(c)) return history(m, n, d, body);
        if ("user".equals(c)) return acl(m, n.acl, d, role, n.id, caller(ex));
        if ("role".equals(c)) return setRole(n.acl, d, body, role);
        if ("site".equals(c)) {
            if (role < ADMIN) throw new Reply(403);
            if (m.equals("PUT")) {
                Site s = sites.get(d);
                if (s == null) throw new Reply(404);
                if (s.acl.getOrDefault(caller(ex) == null ? "" : caller(ex).uuid, ADMIN) < ADMIN) throw new Reply(403);
                n.siteId = s.id;
            } else {
                n.siteId = null;
            }
            return n.cloudId;
        }
        switch (m) {
            case "GET": return new JSONObject(n.json.toString()).put("id", n.id).put("revision", n.revision).put("role", role);
            case "PUT": return sync(n, body, role);
            case "DELETE":
                if (role < ADMIN) throw new Reply(403);
                networks.remove(n.id);
                return null;
        }
        throw new Reply(405);
    }

    /** Merges a network sent by a device that last saw revision "revision". */
    JSONObject sync(Net n, JSONObject body, int role) throws Exception {
        int base = body.optInt("revision");
        JSONObject sent = body.optJSONObject("network");
        JSONObject r = new JSONObject().put("role", role);
        String status;
        if (base == n.revision && sent == null) {
            status = "UPTODATE";
        } else if (base == n.revision) {
            if (role < 2) throw new Reply(403);
            snapshot(n, 0, "", "");
            n.json = sent;
            n.revision++;
            status = "MERGED";
            relay.networkUpdated(n);
            push(n);
        } else {
            status = sent == null ? "FETCHED" : "CONFLICT";
            r.put("network", new JSONObject(n.json.toString()).put("id", n.id).put("revision", n.revision));
        }
        return r.put("status", status).put("revision", n.revision);
    }

    /** Tells the devices of the network's users (of it or of its site) of its new revision. */
    void push(Net n) throws JSONException {
        Site s = n.siteId == null ? null : sites.get(n.siteId);
        for (Map.Entry<String, JSONObject> d : devices.entrySet()) {
            String token = d.getValue().optString("pushToken", null), user = d.getValue().optString("user");
            if (token != null && (n.acl.containsKey(user) || s != null && s.acl.containsKey(user))) {
                pushes.add(new JSONObject().put("to", token).put("data", new JSONObject().put("network", n.id).put("revision", String.valueOf(n.revision))));
            }
        }
    }

    JSONObject snapshot(Net n, int type, String deviceName, String description) throws JSONException {
        JSONObject h = new JSONObject().put("id", n.history.size() + 1).put("type", type)
                .put("time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .put("deviceName", deviceName).put("description", description).put("network", new JSONObject(n.json.toString()));
        n.history.add(h);
        return h;
    }

    Object history(String m, Net n, String d, JSONObject body) throws Exception {
        if (m.equals("POST")) {
            JSONObject h = new JSONObject(snapshot(n, 1, body.optString("deviceName"), body.optString("description")).toString());
            h.remove("network");
            return h;
        }
        if (d != null) {
            int i = Integer.parseInt(d);
            if (i < 1 || i > n.history.size()) throw new Reply(404);
            return n.history.get(i - 1).getJSONObject("network");
        }
        JSONArray list = new JSONArray();
        for (JSONObject h : n.history) {
            JSONObject e = new JSONObject(h.toString());
            e.remove("network");
            list.put(e);
        }
        return list;
    }

    Object site(String m, String[] p, JSONObject body, HttpExchange ex) throws Exception {
        User u = caller(ex);
        if (u == null) throw new Reply(401);
        body.remove("token");
        if (p.length == 1 && m.equals("POST")) {
            Site s = new Site();
            s.id = UUID.randomUUID().toString();
            s.json = body.put("id", s.id);
            s.acl.put(u.uuid, ADMIN);
            sites.put(s.id, s);
            return new JSONObject().put("uuid", s.id);
        }
        Site s = sites.get(p[1]);
        if (s == null) throw new Reply(404);
        int role = s.acl.getOrDefault(u.uuid, -1);
        if (role < 0) throw new Reply(403);
        if (p.length > 2 && p[2].equals("network")) {
            JSONArray list = new JSONArray();
            for (Net n : networks.values()) {
                if (s.id.equals(n.siteId)) list.put(entry(n, u.uuid, role).put("manager", role >= 2));
            }
            return list;
        }
        if (p.length > 2 && p[2].equals("user")) return acl(m, s.acl, p.length > 3 ? p[3] : null, role, s.id, u);
        if (p.length > 2 && p[2].equals("role")) return setRole(s.acl, p[3], body, role);
        switch (m) {
            case "GET":
                JSONArray nets = new JSONArray();
                for (Net n : networks.values()) {
                    if (s.id.equals(n.siteId)) nets.put(new JSONObject(n.json.toString()).put("id", n.id).put("role", role).put("keyID", role));
                }
                return new JSONObject(s.json.toString()).put("networks", nets);
            case "PUT":
                if (role < 2) throw new Reply(403);
                s.json = body.put("id", s.id);
                return new JSONObject(s.json.toString());
            case "DELETE":
                if (role < ADMIN || !u.profile.optString("password").equals(body.optString("password"))) throw new Reply(403);
                sites.remove(s.id);
                for (Net n : networks.values()) {
                    if (s.id.equals(n.siteId)) n.siteId = null;
                }
                return null;
        }
        throw new Reply(405);
    }

    /** Lists the users of a site or network, or (DELETE) takes one off it by e-mail or uuid: an admin anyone, a user himself. */
    Object acl(String m, Map<String, Integer> acl, String who, int role, String id, User caller) throws Exception {
        if (m.equals("DELETE")) {
            User t = findUser(who);
            if (t == null || !acl.containsKey(t.uuid)) throw new Reply(404);
            if (role < ADMIN && t != caller) throw new Reply(403);
            acl.remove(t.uuid);
            return null;
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> e : acl.entrySet()) {
            User t = users.get(e.getKey());
            JSONObject j = new JSONObject(t.profile.toString()).put("id", id).put("role", e.getValue()).put("uuid", t.uuid).put("user", t.email());
            j.remove("password");
            list.put(j);
        }
        return list;
    }

    Object setRole(Map<String, Integer> acl, String ordinal, JSONObject body, int role) throws Reply {
        User t = findUser(body.optString("email"));
        if (t == null) throw new Reply(404);
        if (role < ADMIN) throw new Reply(403);
        acl.put(t.uuid, Integer.valueOf(ordinal));
        return null;
    }

    /** ECDSA (P-256, SHA-256) with the key units trust: r and s of 32 bytes each, least significant byte first. */
    public byte[] sign(byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(signingKey.getPrivate());
        signer.update(data);
        byte[] der = signer.sign();
        byte[] raw = new byte[64];
        for (int i = 0, at = 2; i < 2; i++, at += 2 + der[at + 1]) {
            BigInteger v = new BigInteger(1, Arrays.copyOfRange(der, at + 2, at + 2 + der[at + 1]));
            for (int j = 0; j < 32; j++) {
                raw[i * 32 + j] = v.shiftRight(8 * j).byteValue();
            }
        }
        return raw;
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static Object found(Object o) throws Reply {
        if (o == null) throw new Reply(404);
        return o;
    }

    static String query(String q, String key) {
        for (String kv : q == null ? new String[0] : q.split("&")) {
            if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        }
        return null;
    }

    byte[] file(String name) throws IOException, Reply {
        File f = new File(data, name);
        if (!f.isFile()) throw new Reply(404);
        return Files.readAllBytes(f.toPath());
    }

    String read(String name) throws IOException, Reply {
        return new String(file(name), StandardCharsets.UTF_8);
    }
}
