package app.cloud;

import com.typesafe.config.Config;

import org.json.JSONObject;

/**
 * The app's server settings, from the "cloud" block of its config: the cloud server, its gateway
 * stream and named foreign bridges. pushToken is set once push registration hands one out.
 */
public class ServerConfig {
    public String serverUrl;
    public final String streamUrl;
    public final JSONObject bridgeConfigs;
    public String pushToken;

    public ServerConfig(Config config) {
        serverUrl = config.getString("cloud.server");
        streamUrl = config.getString("cloud.stream");
        bridgeConfigs = config.hasPath("cloud.bridges") ? new JSONObject(config.getObject("cloud.bridges").unwrapped()) : null;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
