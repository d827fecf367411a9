// Stand-in for a Hue bridge on the local network and for the bridge discovery service, which
// can't be had here: GET / lists this bridge as [{id, internalipaddress, macaddress}], and
// /api/<user>/lights serves the lights' GET and PUT state, keeping the state it is sent.
// Start: java -cp <test class path> hue.HueBridgeServer [port] [mac] [user]
package hue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueBridgeServer {
    public final String mac;
    public final String user;
    /** id -> {name, modelid, type, state} */
    public final JSONObject lights = new JSONObject();
    public final HttpServer http;

    public HueBridgeServer(int port, String mac, String user) throws IOException {
        this.mac = mac;
        this.user = user;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address the bridge announces, as a bridge's LAN IP. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized JSONObject addLight(int id, String name, String modelId) throws JSONException {
        JSONObject state = new JSONObject().put("on", false).put("bri", 1).put("ct", 366)
                .put("colormode", "ct").put("reachable", true);
        JSONObject light = new JSONObject().put("name", name).put("modelid", modelId)
                .put("type", "Color temperature light").put("state", state);
        lights.put(String.valueOf(id), light);
        return light;
    }

    public synchronized JSONObject state(int id) {
        return lights.optJSONObject(String.valueOf(id)).optJSONObject("state");
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        HueBridgeServer s = new HueBridgeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8082,
                args.length > 1 ? args[1] : "00:17:88:01:02:03", args.length > 2 ? args[2] : "casa");
        s.addLight(1, "Hue light 1", "LTW001");
        System.out.println("hue bridge at " + s.address() + " mac " + s.mac + " user " + s.user);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            byte[] in = ex.getRequestBody().readAllBytes();
            out = route(ex.getRequestMethod(), p, new String(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A failure, such as a PUT body that isn't JSON, is answered with the exception's text
            // and status 200, where a real bridge answers with a JSON error array.
            out = String.valueOf(e);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    Object route(String method, String[] p, String in) throws JSONException {
        if (p.length == 1 && p[0].isEmpty()) {
            String plain = mac.replace(":", "");
            return new JSONArray().put(new JSONObject().put("id", plain.substring(0, 6) + "fffe" + plain.substring(6))
                    .put("internalipaddress", address()).put("macaddress", mac));
        }
        String path = "/" + String.join("/", p).replaceFirst("^api/[^/]*", "");
        if (!p[0].equals("api") || p.length < 3 || !p[1].equals(user)) {
            return error(1, path, "unauthorized user");
        }
        if (!p[2].equals("lights")) {
            // Only lights are served here, so groups, config and the bridge's other resources all
            // get this error instead of their data.
            return error(4, path, "method, " + method + ", not available for resource, " + path);
        }
        if (p.length == 3 && method.equals("GET")) {
            return lights;
        }
        JSONObject light = lights.optJSONObject(p[3]);
        if (light == null) {
            return error(3, path, "resource, " + path + ", not available");
        }
        if (p.length == 4 && method.equals("GET")) {
            return light;
        }
        if (p.length == 5 && p[4].equals("state") && method.equals("PUT")) {
            JSONObject body = new JSONObject(in);
            JSONObject state = light.getJSONObject("state");
            JSONArray result = new JSONArray();
            for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                String key = it.next();
                // Every key and value is stored as sent and reported as a success, whereas a real
                // bridge answers unknown parameters and out-of-range values with error entries.
                state.put(key, body.get(key));
                if (key.equals("hue") || key.equals("sat")) {
                    state.put("colormode", "hs");
                } else if (key.equals("xy") || key.equals("ct")) {
                    state.put("colormode", key);
                }
                result.put(new JSONObject().put("success", new JSONObject().put(path + "/" + key, body.get(key))));
            }
            return result;
        }
        return error(4, path, "method, " + method + ", not available for resource, " + path);
    }

    static JSONArray error(int type, String address, String description) throws JSONException {
        return new JSONArray().put(new JSONObject().put("error",
                new JSONObject().put("type", type).put("address", address).put("description", description)));
    }
}
