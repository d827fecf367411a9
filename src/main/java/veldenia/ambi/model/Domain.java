package veldenia.ambi.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.cloud.AppInfo;
import app.model.CloudPublicKey;
import app.model.DeviceTracker;
import app.model.DomainUpdateTask;
import app.model.EventPoster;
import app.model.FirmwareCallback;
import app.model.FirmwareGrade;
import app.model.FirmwareImage;
import app.model.Network;
import app.model.ResponseHandler;
import app.model.SensorState;
import app.model.UserAccount;
import app.util.CasaLog;
import app.util.DocumentDirectoryProvider;
import app.util.Utils;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The model's root: the signed-in account, the networks, the fixture types, the firmware cache
 * and the timer that ticks the networks while the activity is started. Everything is kept in the
 * document folder: domain.json for the domain itself and one file per network.
 */
public class Domain extends EventPoster {
    public static final String NETWORK_FILE_PREFIX = "network_";
    /**
     * How long a fixture type the cloud doesn't know waits before it is asked for again.
     */
    public static final long FIXTURE_FETCH_INTERVAL = 3600000;

    public final Lifecycle lifecycle;
    public final Casa casa;
    public final DocumentDirectoryProvider directory;
    public final List<Network> networks = new ArrayList<>();
    public final Map<Integer, SensorState> fixtures = new HashMap<>();
    public final List<CloudPublicKey> publicKeys = new ArrayList<>();
    public final DeviceTracker deviceTracker;
    public UserAccount user;
    public String token;
    /**
     * The language the app shows dates in, when one was picked; else the device's.
     */
    public String language;
    public CloudConnector cloud;
    public AppInfo appInfo;
    public Timer timer;
    public boolean stopped;
    public boolean readOnly;
    public boolean demoDisabled;
    public long lastInitTime;
    public JSONObject initData;
    public int regularFirmwareVersion;
    public int extendedFirmwareVersion;
    /**
     * Set once the photo page has shown its short help.
     */
    public boolean bigPhotoHelpShown;

    /**
     * Loads the saved domain and networks, and ticks the networks between the lifecycle's start
     * and stop.
     */
    public Domain(Lifecycle lifecycle, Casa casa, DocumentDirectoryProvider directory, EventDispatcher dispatcher) {
        super(dispatcher);
        this.lifecycle = lifecycle;
        this.casa = casa;
        this.directory = directory;
        this.deviceTracker = new DeviceTracker(this);
        load();
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    start();
                } else if (event == Lifecycle.Event.ON_STOP) {
                    stop();
                }
            }
        });
    }

    public File getDataDir() {
        return directory.getDocumentDirectory(casa);
    }

    public File getStateFile() {
        return new File(getDataDir(), "domain.json");
    }

    /**
     * Reads domain.json, every network file and the device tracker. A file that cannot be read
     * is skipped.
     */
    public void load() {
        JSONObject state = Utils.readJson(getStateFile());
        if (state != null) {
            token = state.optString("token", null);
            lastInitTime = state.optLong("lastInitTime");
            regularFirmwareVersion = state.optInt("firmware");
            extendedFirmwareVersion = state.optInt("extendedFirmware");
            bigPhotoHelpShown = state.optBoolean("bigPhotoHelpShown");
            JSONArray keys = state.optJSONArray("publicKeys");
            for (int i = 0; keys != null && i < keys.length(); i++) {
                addPublicKey(CloudPublicKey.fromJson(keys.optJSONObject(i)), false);
            }
            user = UserAccount.fromJson(state.optJSONObject("user"), this);
        }
        File[] files = getDataDir().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().startsWith(NETWORK_FILE_PREFIX)) {
                    JSONObject json = Utils.readJson(file);
                    if (json != null) {
                        Network network = loadNetwork(json);
                        network.loadJson(json);
                    }
                }
            }
        }
        deviceTracker.load();
    }

    /**
     * Writes domain.json, unless the domain is read-only.
     */
    public void persist() {
        if (readOnly) {
            return;
        }
        JSONObject state = new JSONObject();
        try {
            state.put("token", token);
            state.put("lastInitTime", lastInitTime);
            state.put("firmware", regularFirmwareVersion);
            state.put("extendedFirmware", extendedFirmwareVersion);
            state.put("bigPhotoHelpShown", bigPhotoHelpShown);
            JSONArray keys = new JSONArray();
            synchronized (publicKeys) {
                for (CloudPublicKey key : publicKeys) {
                    keys.put(new JSONObject().put("id", key.id).put("grade", key.grade.ordinal()).put("key", Utils.toHex(key.encoded)));
                }
            }
            state.put("publicKeys", keys);
            if (user != null) {
                state.put("user", user.toJson());
            }
        } catch (JSONException e) {
            CasaLog.error("Domain export: " + e, e);
        }
        Utils.writeJson(getStateFile(), state);
    }

    /**
     * Saves; a signed-in account also tells the cloud of this device.
     */
    public void onAccountChanged() {
        persist();
        if (user != null) {
            cloud.updateDevices(null);
        }
    }

    /**
     * Takes the account the cloud gave as the signed-in one and saves it.
     */
    public void setAccount(UserAccount account) {
        user = account;
        onAccountChanged();
    }

    /**
     * A new network of this domain, not yet in its list.
     */
    public Network createNetwork() {
        return new Network(this);
    }

    public ArrayList<Network> getNetworks() {
        synchronized (networks) {
            return new ArrayList<>(networks);
        }
    }

    public Network findNetwork(String id) {
        if (id != null) {
            for (Network network : getNetworks()) {
                if (id.equals(network.id)) {
                    return network;
                }
            }
        }
        return null;
    }

    /**
     * The networks bound to the hue bridge with that MAC.
     */
    public List<Network> findNetworksByMac(String mac) {
        List<Network> result = new ArrayList<>();
        for (Network network : getNetworks()) {
            if (mac != null && mac.equals(network.bridgeMac)) {
                result.add(network);
            }
        }
        return result;
    }

    public void addNetwork(Network network) {
        synchronized (networks) {
            if (!networks.contains(network)) {
                networks.add(network);
            }
        }
    }

    /**
     * The domain's network with the JSON's id, made and added when there is none; the name and
     * the fields writeExtras writes are taken from the JSON.
     */
    public Network loadNetwork(JSONObject json) {
        String id = json.optString("id", null);
        Network network = findNetwork(id);
        if (network == null) {
            network = new Network(this);
            network.id = id;
            network.status = app.model.NetworkStatus.NetworkStatusLoading;
            addNetwork(network);
        }
        network.readExtras(json);
        return network;
    }

    /**
     * The fixture type with that id, made (still loading) when it is not known yet. One still
     * loading is asked from the cloud when its next fetch is due.
     */
    public SensorState getFixture(int id) {
        synchronized (fixtures) {
            SensorState fixture = fixtures.get(id);
            if (fixture == null) {
                fixture = new SensorState(casa, 0);
                fixture.id = id;
                fixtures.put(id, fixture);
            }
            if (fixture.status == app.model.FixtureStatus.FixtureStatusLoading && cloud != null && System.currentTimeMillis() >= fixture.nextFetch) {
                fixture.nextFetch = System.currentTimeMillis() + FIXTURE_FETCH_INTERVAL;
                cloud.loadFixture(fixture, null);
            }
            return fixture;
        }
    }

    /**
     * A loaded fixture type whose id, in decimal, or model is key; null when there is none.
     */
    public SensorState findFixtureType(String key) {
        synchronized (fixtures) {
            for (SensorState fixture : fixtures.values()) {
                if (fixture.status == app.model.FixtureStatus.FixtureStatusLoaded
                        && (String.valueOf(fixture.id).equals(key) || (key != null && key.equals(fixture.model)))) {
                    return fixture;
                }
            }
        }
        return null;
    }

    public void addPublicKey(CloudPublicKey key, boolean save) {
        if (key == null) {
            return;
        }
        synchronized (publicKeys) {
            for (int i = publicKeys.size() - 1; i >= 0; i--) {
                if (publicKeys.get(i).id == key.id) {
                    publicKeys.remove(i);
                }
            }
            publicKeys.add(key);
        }
        if (save) {
            persist();
        }
    }

    public CloudPublicKey getFirmwareKey(FirmwareGrade grade) {
        synchronized (publicKeys) {
            for (int i = publicKeys.size() - 1; i >= 0; i--) {
                if (publicKeys.get(i).grade == grade) {
                    return publicKeys.get(i);
                }
            }
        }
        return null;
    }

    public File getFirmwareFile(FirmwareGrade grade) {
        return new File(getDataDir(), "firmware" + grade.ordinal() + ".bin");
    }

    /**
     * The cached image of that grade, or null when there is none or it is not valid.
     */
    public FirmwareImage getFirmwareInfo(FirmwareGrade grade) {
        byte[] data = Utils.readFile(getFirmwareFile(grade));
        FirmwareImage image = data != null ? new FirmwareImage(data) : null;
        return image != null && image.valid ? image : null;
    }

    /**
     * Downloads the current image of that grade; the callback gets it once it verifies.
     */
    public void fetchFirmware(FirmwareGrade grade, FirmwareCallback callback) {
        cloud.fetch("firmware/" + grade.ordinal(), "fetchFirmware", CloudConnector.ResponseType.ByteArray, new ResponseHandler(this, grade, callback));
    }

    /**
     * True when the image's signature verifies with the key.
     */
    public boolean verifyImage(byte[] data, CloudPublicKey key) {
        PublicKey publicKey = key != null ? key.toPublicKey() : null;
        FirmwareImage image = new FirmwareImage(data);
        if (publicKey == null || !image.valid) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(publicKey);
            signature.update(data, 0, image.signedLength);
            return signature.verify(image.signature);
        } catch (Exception e) {
            CasaLog.error("verifyImage: " + e, e);
            return false;
        }
    }

    /**
     * Nothing is written while the domain is read-only.
     */
    public void writeFile(byte[] data, File file) {
        if (readOnly) {
            return;
        }
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                CasaLog.info("writeFile: failed to make dirs " + dir);
            }
            Utils.writeFile(file, data);
        } catch (IOException e) {
            CasaLog.error("writeFile " + file + ": " + e, e);
        }
    }

    /**
     * Starts the once-a-second tick of the networks. Fixture types of the saved networks' units
     * that are still loading are asked from the cloud.
     */
    public void start() {
        stopped = false;
        synchronized (fixtures) {
            for (SensorState fixture : new ArrayList<>(fixtures.values())) {
                getFixture(fixture.id);
            }
        }
        if (timer == null) {
            timer = new Timer("domain", true);
            timer.schedule(new DomainUpdateTask(this), 1000, 1000);
        }
    }

    /**
     * Stops the tick and tells the networks' gateways: Bluetooth sends the units the time when back.
     */
    public void stop() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        for (Network network : getNetworks()) {
            network.gateway.onStop();
        }
        deviceTracker.save();
        persist();
    }
}
