package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import veldenia.ambi.model.Domain;
import veldenia.tridonic.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ble.gateway.core.NetworkConfiguration;
import app.ble.gateway.core.StateCallback;
import app.core.Gateway;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.dali.BusProcess;
import app.util.CasaLog;
import app.util.Utils;

/**
 * One lighting network: its units, group tree, scenes, schedules, circadian profiles, photos,
 * settings and keys, and the access this device has to it. Saved as one JSON file in the
 * domain's folder a few seconds after the last change.
 */
public class Network extends EventPoster implements JsonExportable {
    public static final long LOAD_TIMEOUT = 30000;

    public final Domain domain;
    public String id;
    public String uuid;
    public String name;
    public String password;
    public String secret;
    public String session;
    public String credentials;
    public String cloudUsername;
    public String temperatureUnit = "K";
    public NetworkMode mode = NetworkMode.NetworkMode2M;
    public NetworkType networkType = NetworkType.NetworkTypePrivate;
    public FirmwareGrade firmwareGrade = FirmwareGrade.FirmwareGradeRegular;
    public int version;
    public int revision = 1;
    public int generation;
    public int keyId;
    public int restoreRequestId;
    public int pollIntervalMinutes;
    public int flags;
    /** The network's id on its units (48 bits), which they advertise once paired. */
    public long identifier = UUID.randomUUID().getMostSignificantBits() >>> 16 | 1;
    public AccessRole role = AccessRole.RoleDenied;
    public AccessRole requestedRole = AccessRole.RoleUser;
    public Site site;
    public SetupState state = SetupState.STATE_NONE;
    public NetworkStatus status = NetworkStatus.NetworkStatusLoaded;
    public long loadStartTime = System.currentTimeMillis();
    public long reconnectTime;
    public boolean online;
    public boolean dirty;
    public boolean pending;
    public boolean updating;
    public boolean demoCustomized;
    public boolean retryOnUnauthorized;
    public KeyStore keyStore;
    public KeyStore keyStoreBackup;
    public boolean keyStoreChanged;
    public JSONObject pendingNetwork;
    public StateCallback pendingCallback;
    public BusProcess busProcess = new NetworkTask(this);
    public final Cell rootCell;
    public final List<Unit> units = new ArrayList<>();
    public final List<Scene2> scenes = new ArrayList<>();
    public final List<Scene> schedules = new ArrayList<>();
    public final List<CircadianProfile> circadianProfiles = new ArrayList<>();
    public final List<PhotoGallery> galleries = new ArrayList<>();
    public final List<PlacePhoto> photos = new ArrayList<>();
    public final UnitListHolder nearbyUnits = new UnitListHolder(this);
    public NetworkSettings settings;
    public PairingSettings pairingSettings = new PairingSettings();

    public Network(Domain domain) {
        super(domain.dispatcher);
        this.domain = domain;
        this.uuid = UUID.randomUUID().toString();
        this.rootCell = new Cell(this, CellType.CellTypeRoot);
        this.settings = new NetworkSettings(this);
        this.keyStore = new KeyStore(this);
    }

    // ---- units and groups

    public List<Unit> getUnits() {
        synchronized (units) {
            return new ArrayList<>(units);
        }
    }

    @Override
    public List<Unit> getFixtures() {
        return getUnits();
    }

    public Unit getUnit(int unitId) {
        for (Unit unit : getUnits()) {
            if (unit.id == unitId) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Adds the unit, or replaces the one with its id.
     */
    public void attachUnit(Unit unit) {
        synchronized (units) {
            Unit old = getUnit(unit.id);
            if (old != null) {
                units.remove(old);
            }
            units.add(unit);
        }
        dispatchToUi(ModelEvent.unitWasAdded, unit);
    }

    public List<Cell> getCells() {
        return rootCell.getCells();
    }

    public Cell getGroup(int groupId) {
        return rootCell.findCellById(groupId);
    }

    public void setDevices(List<Unit> devices) {
        synchronized (nearbyUnits) {
            nearbyUnits.units = devices != null ? devices : new ArrayList<>();
        }
        dispatchToUi(ModelEvent.nearbyUnitsChanged, this);
    }

    // ---- scenes

    public List<Scene2> getScenes() {
        synchronized (scenes) {
            return new ArrayList<>(scenes);
        }
    }

    public Scene2 findSceneById(int sceneId) {
        for (Scene2 scene : getScenes()) {
            if (scene.sceneId == sceneId) {
                return scene;
            }
        }
        return null;
    }

    public Scene2 findSceneBySiteId(int siteSceneId) {
        for (Scene2 scene : getScenes()) {
            if (siteSceneId > 0 && scene.siteSceneId == siteSceneId) {
                return scene;
            }
        }
        return null;
    }

    public Scene2 findSceneByName(String sceneName) {
        for (Scene2 scene : getScenes()) {
            if (Objects.equals(scene.name, sceneName)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Adds the scene to this network under siteSceneId. A scene without an id gets the lowest
     * free one and, without a name, a generated one. With send it also goes to the units.
     */
    public void attachScene(Scene2 scene, int siteSceneId, boolean send) {
        synchronized (scenes) {
            if (scene.sceneId <= 0) {
                int free = 1;
                while (findSceneById(free) != null) {
                    free++;
                }
                scene.sceneId = free;
            }
            scene.siteSceneId = siteSceneId;
            scene.network = this;
            if (!scenes.contains(scene)) {
                scenes.add(scene);
            }
        }
        scene.generateName(false);
        scene.onActivate();
        markChanged();
        dispatchToUi(ModelEvent.sceneWasAdded, scene);
        if (send) {
            sendScene(scene, true);
        }
    }

    /**
     * Removes the scene and every use of it in the other scenes.
     */
    public void removeSceneElement(Scene2 scene) {
        synchronized (scenes) {
            if (!scenes.remove(scene)) {
                return;
            }
        }
        for (Scene2 other : getScenes()) {
            other.onChildRemoved(scene);
        }
        markChanged();
        dispatchToUi(ModelEvent.sceneWasRemoved, scene);
    }

    /**
     * Queues the scene for the units: its revision grows and it is marked for the next
     * configuration sync.
     */
    public void sendScene(Scene2 scene, boolean notify) {
        if (scene == null) {
            return;
        }
        if (++scene.revision >= 2000) {
            onRevisionOverflow();
        }
        dirty = true;
        invalidateConfiguration();
        scheduleFlush();
        if (notify) {
            dispatchToUi(ModelEvent.sceneWasChanged, scene);
        }
    }

    // ---- schedules

    public List<Scene> getAllScenes() {
        synchronized (schedules) {
            return new ArrayList<>(schedules);
        }
    }

    public Scene findScene(int sceneId) {
        for (Scene schedule : getAllScenes()) {
            if (schedule.sceneId == sceneId) {
                return schedule;
            }
        }
        return null;
    }

    public void addScene(Scene schedule, boolean save) {
        synchronized (schedules) {
            if (!schedules.contains(schedule)) {
                schedule.network = this;
                schedules.add(schedule);
            }
        }
        if (save) {
            markChanged();
        }
    }

    public void removeScene(Scene schedule, boolean save) {
        synchronized (schedules) {
            schedules.remove(schedule);
        }
        if (save) {
            markChanged();
        }
    }

    public List<CircadianProfile> getCircadianProfiles() {
        synchronized (circadianProfiles) {
            return new ArrayList<>(circadianProfiles);
        }
    }

    public NetworkSettings getSettings() {
        return settings;
    }

    public PairingSettings getPairingSettings() {
        return pairingSettings;
    }

    /**
     * Revisions reached their limit: every scene, schedule, profile and the settings start again
     * at 1 and the network counts a new generation.
     */
    public void onRevisionOverflow() {
        for (Scene2 scene : getScenes()) {
            scene.revision = 1;
        }
        for (Scene schedule : getAllScenes()) {
            schedule.revision = 1;
        }
        for (CircadianProfile profile : getCircadianProfiles()) {
            profile.revision = 1;
        }
        settings.revision = 1;
        generation++;
        markChanged();
    }

    // ---- changes, events and saving

    /**
     * A change to be saved and synced.
     */
    public void markChanged() {
        dirty = true;
        invalidateConfiguration();
        scheduleFlush();
        notifyChanged();
    }

    /**
     * The units' configuration is built again before its next sync.
     */
    public void invalidateConfiguration() {
        NetworkConfiguration config = gateway.getBluetoothState();
        if (config != null) {
            config.needsRebuild = true;
        }
    }

    /**
     * A change to be saved only.
     */
    public void markModified() {
        scheduleFlush();
    }

    public void notifyChanged() {
        dispatchToUi(ModelEvent.networkWasChanged, this);
    }

    /**
     * Saves; a network of the cloud with a change to be synced also goes to the cloud.
     */
    @Override
    public void flush() {
        save();
        if (dirty && id != null) {
            dirty = false;
            commitToCloud();
        }
    }

    public File getFile() {
        return new File(domain.getDataDir(), Domain.NETWORK_FILE_PREFIX + uuid + ".json");
    }

    /**
     * Writes the network's file, unless the domain is read-only or the network is a demo.
     */
    public void save() {
        if (domain.readOnly || isDemo()) {
            return;
        }
        Utils.writeJson(getFile(), toJson());
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            writeExtras(json);
            json.put("uuid", uuid);
            json.put("password", password);
            json.put("secret", secret);
            json.put("mode", mode.ordinal());
            json.put("version", version);
            json.put("revision", revision);
            json.put("generation", generation);
            json.put("firmwareGrade", firmwareGrade.ordinal());
            json.put("pollInterval", pollIntervalMinutes);
            json.put("flags", flags);
            json.put("identifier", identifier);
            json.put("temperatureUnit", temperatureUnit);
            json.put("gateway", gatewayInfo);
            json.put("bridgeUrl", bridgeUrl);
            json.put("useRemoteGateway", useRemoteGateway);
            json.put("timersEnabled", timersEnabled);
            json.put("timeZone", timeZone != null ? timeZone.getID() : null);
            json.put("encryptionKey", Utils.toHex(encryptionKey));
            JSONArray array = new JSONArray();
            for (Unit unit : getUnits()) {
                array.put(unit.toJson());
            }
            json.put("units", array);
            json.put("cells", rootCell.toJson());
            array = new JSONArray();
            for (Scene2 scene : getScenes()) {
                array.put(scene.toJson(false));
            }
            json.put("scenes", array);
            array = new JSONArray();
            for (Scene schedule : getAllScenes()) {
                array.put(schedule.toJson());
            }
            json.put("schedules", array);
            array = new JSONArray();
            for (CircadianProfile profile : getCircadianProfiles()) {
                array.put(profile.toJson());
            }
            json.put("circadianProfiles", array);
            json.put("settings", settings.toJson());
            json.put("pairing", pairingSettings.toJson());
            json.put("keyStore", keyStore.toJson());
            array = new JSONArray();
            synchronized (photos) {
                for (PlacePhoto photo : photos) {
                    array.put(new JSONObject().put("id", photo.photoId).put("name", photo.placeName));
                }
            }
            json.put("photos", array);
            array = new JSONArray();
            synchronized (galleries) {
                for (PhotoGallery gallery : galleries) {
                    JSONObject g = new JSONObject();
                    g.put("name", gallery.name);
                    g.put("position", gallery.position);
                    g.put("zoom", gallery.zoom);
                    g.put("photo", gallery.selection != null ? gallery.selection.photoId : 0);
                    g.put("controls", gallery.exportJson());
                    array.put(g);
                }
            }
            json.put("galleries", array);
        } catch (JSONException e) {
            CasaLog.error(this + " export: " + e, e);
        }
        return json;
    }

    /**
     * Replaces the network's contents with the JSON's. Scenes are read after the units and
     * resolve their references once all are read; then the units' input actions do.
     */
    public void loadJson(JSONObject json) {
        readExtras(json);
        uuid = json.optString("uuid", uuid);
        password = json.optString("password", null);
        secret = json.optString("secret", null);
        int m = json.optInt("mode");
        mode = m >= 0 && m < NetworkMode.VALUES.length ? NetworkMode.VALUES[m] : NetworkMode.NetworkMode2M;
        version = json.optInt("version");
        revision = json.optInt("revision", 1);
        generation = json.optInt("generation");
        firmwareGrade = FirmwareGrade.fromIndex(json.optInt("firmwareGrade"));
        pollIntervalMinutes = json.optInt("pollInterval");
        flags = json.optInt("flags");
        identifier = json.optLong("identifier", identifier);
        temperatureUnit = json.optString("temperatureUnit", temperatureUnit);
        // the device that is the network's gateway, {device: its token, name}: this one or another
        gatewayInfo = json.optJSONObject("gateway");
        networkGateway = gatewayInfo == null ? NetworkGateway.NetworkGatewayDisabled : Objects.equals(gatewayInfo.optString("device", null), domain.token)
                ? NetworkGateway.NetworkGatewayEnabledOnThisDevice : NetworkGateway.NetworkGatewayEnabledOnOtherDevice;
        remoteGateway = gatewayInfo != null ? gatewayInfo.optString("name", null) : null;
        bridgeUrl = json.optString("bridgeUrl", null);
        useRemoteGateway = json.optBoolean("useRemoteGateway", useRemoteGateway);
        timersEnabled = json.optBoolean("timersEnabled");
        timeZone = json.has("timeZone") ? TimeZone.getTimeZone(json.optString("timeZone")) : null;
        if (json.has("encryptionKey")) {
            encryptionKey = Utils.hexToBytes(json.optString("encryptionKey"));
        }

        List<Unit> newUnits = new ArrayList<>();
        JSONArray array = json.optJSONArray("units");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject u = array.optJSONObject(i);
            if (u != null) {
                Unit unit = getUnit(u.optInt("id"));
                if (unit == null) {
                    unit = new Unit(this, u.optInt("id"));
                }
                unit.fromJson(u);
                newUnits.add(unit);
            }
        }
        synchronized (units) {
            units.clear();
            units.addAll(newUnits);
        }
        JSONObject cells = json.optJSONObject("cells");
        if (cells != null) {
            rootCell.loadJson(cells);
            rootCell.type = CellType.CellTypeRoot;
        }

        List<Scene2> newScenes = new ArrayList<>();
        array = json.optJSONArray("scenes");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject s = array.optJSONObject(i);
            if (s != null) {
                Scene2 scene = newScene(s.optInt("type"));
                scene.fromJson(s);
                newScenes.add(scene);
            }
        }
        synchronized (scenes) {
            scenes.clear();
            scenes.addAll(newScenes);
        }
        for (Scene2 scene : newScenes) {
            scene.onActivate();
            scene.updateEnabled();
        }
        for (Unit unit : newUnits) {
            for (IndexedControl action : unit.indexedControls) {
                if (action != null) {
                    action.restoreScenes();
                }
            }
        }

        List<Scene> newSchedules = new ArrayList<>();
        array = json.optJSONArray("schedules");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject s = array.optJSONObject(i);
            if (s != null) {
                Scene schedule = new Scene(this);
                schedule.fromJson(s);
                newSchedules.add(schedule);
            }
        }
        synchronized (schedules) {
            schedules.clear();
            schedules.addAll(newSchedules);
        }

        List<CircadianProfile> profiles = new ArrayList<>();
        array = json.optJSONArray("circadianProfiles");
        for (int i = 0; array != null && i < array.length(); i++) {
            CircadianProfile profile = CircadianProfile.fromJson(this, array.optJSONObject(i));
            if (profile != null) {
                profiles.add(profile);
            }
        }
        synchronized (circadianProfiles) {
            circadianProfiles.clear();
            circadianProfiles.addAll(profiles);
        }

        settings = NetworkSettings.fromJson(this, json.optJSONObject("settings"));
        PairingSettings pairing = PairingSettings.fromJson(json.optJSONObject("pairing"));
        if (pairing != null) {
            pairingSettings = pairing;
        }
        JSONObject keys = json.optJSONObject("keyStore");
        if (keys != null) {
            keyStore.fromJson(keys);
        }

        synchronized (photos) {
            photos.clear();
            array = json.optJSONArray("photos");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject p = array.optJSONObject(i);
                if (p != null) {
                    photos.add(new PlacePhoto(this, p.optInt("id"), p.optString("name", null)));
                }
            }
        }
        synchronized (galleries) {
            galleries.clear();
            array = json.optJSONArray("galleries");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject g = array.optJSONObject(i);
                if (g != null) {
                    galleries.add(loadGallery(g));
                }
            }
        }
        status = NetworkStatus.NetworkStatusLoaded;
    }

    public final Scene2 newScene(int type) {
        if (type == SceneType.SceneTypeAnimation.ordinal()) {
            return new AnimationScene(this, domain);
        } else if (type == SceneType.SceneTypeConditional.ordinal()) {
            return new ConditionalScene(this, domain);
        }
        return new RegularScene(this, domain);
    }

    public final PhotoGallery loadGallery(JSONObject json) {
        PhotoGallery gallery = new PhotoGallery(this);
        gallery.name = json.optString("name", gallery.name);
        gallery.position = json.optInt("position");
        gallery.zoom = (float) json.optDouble("zoom", 1.0);
        int photoId = json.optInt("photo");
        synchronized (photos) {
            for (PlacePhoto photo : photos) {
                if (photo.photoId == photoId) {
                    gallery.selection = photo;
                }
            }
        }
        JSONArray controls = json.optJSONArray("controls");
        for (int i = 0; controls != null && i < controls.length(); i++) {
            JSONObject c = controls.optJSONObject(i);
            if (c == null) {
                continue;
            }
            Control control = new Control(this);
            control.group = gallery;
            control.scene = c.has("unit") ? getUnit(c.optInt("unit")) : null;
            if (c.has("x")) {
                float x = (float) c.optDouble("x");
                float y = (float) c.optDouble("y");
                control.bounds = new RectF(x, y, x + (float) c.optDouble("width"), y + (float) c.optDouble("height"));
            }
            gallery.controls.add(control);
        }
        return gallery;
    }

    /**
     * The fields an account's network entry carries besides id and name.
     */
    @Override
    public void writeExtras(JSONObject json) throws JSONException {
        if (id != null) {
            json.put("id", id);
        }
        if (name != null) {
            json.put("name", name);
        }
        json.put("role", role.ordinal());
        json.put("keyID", keyId);
        json.put("type", networkType.ordinal());
        if (session != null) {
            json.put("session", session);
        }
        json.put("bridgeMac", bridgeMac);
        json.put("apiUser", apiUser);
    }

    public void readExtras(JSONObject json) {
        id = json.optString("id", id);
        name = json.optString("name", name);
        role = AccessRole.fromOrdinal(json.optInt("role", role.ordinal()));
        keyId = json.optInt("keyID", keyId);
        networkType = NetworkType.fromValue(json.optInt("type", networkType.ordinal()));
        session = json.optString("session", session);
        bridgeMac = json.optString("bridgeMac", bridgeMac);
        apiUser = json.optString("apiUser", apiUser);
    }

    @Override
    public Bitmap getBitmap() {
        return BitmapFactory.decodeResource(domain.casa.getResources(), R.drawable.icon_network);
    }

    /**
     * The server's copy of the network replaces this one; units keep their live state. Photos it
     * names that this phone lacks are downloaded.
     */
    public void mergeFromJson(JSONObject json) {
        if (json != null) {
            loadJson(json);
            synchronized (photos) {
                for (PlacePhoto photo : photos) {
                    if (!photo.hasImage()) {
                        domain.cloud.downloadImage(photo, new ImageDownloadCallback(this, photo));
                    }
                }
            }
        }
    }

    /**
     * Sends the network to the cloud as changed since its revision; the reply is merged in.
     */
    public void commitToCloud() {
        domain.cloud.syncNetwork(this, revision, toJson(), new NetworkMergeCallback(this));
    }

    public void onMergeComplete() {
        updating = false;
        save();
        dispatchToUi(ModelEvent.networkWasSynced, this);
    }

    // ---- site and state

    public void setSite(Site site, boolean save) {
        if (this.site != site) {
            this.site = site;
            if (save) {
                markChanged();
            }
        }
    }

    public void setSession(String session) {
        this.session = session;
    }

    // ---- cloud: the site it is attached to, its cloud id, and its gateway on the cloud stream

    public Integer cloudId;
    public String siteId;
    public boolean modified;
    public int retryCount;
    /** AES key of the network's photos in the cloud, made with the network. */
    public byte[] encryptionKey = Utils.randomBytes(16);
    /** The device that is the network's gateway, when another one is. */
    public String remoteGateway;
    /** Where the network reports to: a foreign bridge's stream URL, or "@name" of a configured bridge. */
    public String bridgeUrl;
    public TimeZone timeZone;

    public boolean hasGateway() {
        return networkGateway != NetworkGateway.NetworkGatewayDisabled;
    }

    public String getUserSession() {
        return domain.user != null ? domain.user.session : null;
    }

    public void setName(String name) {
        if (!Objects.equals(name, this.name)) {
            this.name = name;
            markChanged();
        }
    }

    public void setPendingState(JSONObject state) {
        pendingNetwork = state;
    }

    public boolean canModify() {
        return hasAccess(AccessRole.RoleManager);
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * Fetches the network as the cloud has it now.
     */
    public void update(ResultCallback callback) {
        domain.cloud.updateNetwork(this, callback);
    }

    // ---- transports (Bluetooth, hue bridge, demo, remote wire) and the bound hue bridge

    public final Gateway gateway = new Gateway(this);
    public final NetworkConnection connection = new NetworkConnection();
    public String bridgeMac;
    public String apiUser;
    public JSONObject details;
    public JSONObject gatewayInfo;
    public NetworkGateway networkGateway = NetworkGateway.NetworkGatewayDisabled;
    public boolean gatewayActive;
    public boolean useRemoteGateway = true;
    public boolean timersEnabled;

    public void setBridgeMac(String mac) {
        if (!Objects.equals(mac, bridgeMac)) {
            bridgeMac = mac;
            markChanged();
        }
    }

    public boolean usesBridge() {
        return apiUser != null;
    }

    /**
     * Every unit's dimmer, as a cell's setLevel does for its units.
     */
    public void setLevel(float level) {
        for (Unit unit : getUnits()) {
            unit.setValue(level);
        }
    }

    public void setNetworkType(NetworkType type) {
        networkType = type;
    }

    public NetworkGateway getNetworkGateway() {
        return networkGateway;
    }

    public boolean isGatewayCapable() {
        return !isDemo();
    }

    public void setGatewayActive(boolean active) {
        gatewayActive = active;
        // While this phone is a network's gateway, the crash handler and the boot receiver start
        // the app again.
        File marker = new File(domain.getDataDir(), "gw");
        try {
            if (active) {
                Utils.writeFile(marker, new byte[0]);
            } else {
                marker.delete();
            }
        } catch (IOException e) {
            CasaLog.error("gw " + e, e);
        }
    }

    /**
     * The live state is stale: with units, every unit counts as offline until reported again.
     */
    public void invalidate(boolean units) {
        if (units) {
            for (Unit unit : getUnits()) {
                unit.online = false;
            }
        }
        notifyChanged();
    }

    /** The demo's network is set up once and for all: units are paired into another one. */
    public boolean isConfigured() {
        return isDemo();
    }

    public boolean isDemo() {
        return networkType == NetworkType.NetworkTypeDemo;
    }

    /**
     * Starts this network, read from a backup of network, as its preview: its gateway starts,
     * then callback gets this network.
     */
    public void startPreview(Network network, ResultCallback callback) {
        gateway.onStart();
        callback.onResult(ResultCode.ResultOk, this);
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isAvailable() {
        return status == NetworkStatus.NetworkStatusLoaded;
    }

    public boolean isUpToDate() {
        return !updating && status == NetworkStatus.NetworkStatusLoaded;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean supportsScan() {
        return hasFlag(2);
    }

    public boolean loadTimedOut() {
        return System.currentTimeMillis() - loadStartTime > LOAD_TIMEOUT;
    }

    /**
     * Loads the network from its file or, without one, asks the cloud again unless a request is
     * still out.
     */
    public void retryLoad(StateCallback callback) {
        JSONObject json = Utils.readJson(getFile());
        if (json != null) {
            loadJson(json);
        } else if (!pending) {
            refresh();
        }
        if (callback != null) {
            callback.onResult(status == NetworkStatus.NetworkStatusLoaded);
        }
    }

    /**
     * Fetches the cloud's copy of a network that has one; others are read from their file again.
     */
    public void refresh() {
        if (id != null && domain.cloud != null) {
            pending = true;
            domain.cloud.updateNetwork(this, new SceneListener(this));
        } else {
            JSONObject json = Utils.readJson(getFile());
            if (json != null) {
                loadJson(json);
            }
        }
    }

    public void reconnect(StateCallback callback) {
        reconnectTime = 0;
        if (callback != null) {
            callback.onResult(online);
        }
    }


    // ---- access

    public boolean hasAccess(AccessRole needed) {
        return role.atLeast(needed);
    }

    public boolean hasAdminAccess() {
        return hasAccess(AccessRole.RoleAdmin);
    }

    /**
     * Checks the password against the key store: a key with that password grants its role.
     */
    public void submit(BooleanCallback callback) {
        for (KeyStore.KeyEntry key : keyStore.getKeys()) {
            if (password != null && password.equals(key.password)) {
                role = key.role;
                keyId = key.id;
                dirty = false;
                callback.onResult(true);
                return;
            }
        }
        callback.onResult(false);
    }

    /**
     * Continues at once when the role is held; otherwise asks for the network password, at most
     * three times.
     */
    public void requestAccess(boolean retry, AccessRole needed, int attempt, StateCallback callback, boolean newPassword) {
        if (status == NetworkStatus.NetworkStatusLoaded && hasAccess(needed)) {
            continueWith(callback, true);
            return;
        }
        requestedRole = needed;
        if (attempt > 3) {
            finishAccessRequest(callback, false);
            return;
        }
        EditText field = new EditText(domain.casa);
        field.setId(android.R.id.edit);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder = Utils.createDialog(domain.casa, -1, name, retry ? R.string.network_passwordWrong : R.string.network_passwordPrompt, null,
                R.string.btn_ok, new PasswordDialogListener(this, field, newPassword, needed, attempt, callback),
                R.string.btn_cancel, new ConfirmDialogListener(this, callback));
        builder.setView(field);
        if (id != null) {
            builder.setNeutralButton(R.string.network_loginButton, new ApplySceneClickListener(this, cloudUsername, callback));
        }
        Utils.showDialog(domain.casa, "requestAccess", builder, false);
    }

    /**
     * Asks for the account the network was opened with; the login's outcome comes back through
     * finishLogin.
     */
    public void applyScene(String account, StateCallback callback) {
        EditText user = new EditText(domain.casa);
        user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        user.setText(account);
        EditText secret = new EditText(domain.casa);
        secret.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(domain.casa);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(user);
        fields.addView(secret);
        AlertDialog.Builder builder = Utils.createDialog(domain.casa, -1, name, R.string.network_loginPrompt, null,
                R.string.btn_ok, new CloudLoginClickListener(this, user, secret, callback),
                R.string.btn_cancel, new ConfirmDialogListener(this, callback));
        builder.setView(fields);
        Utils.showDialog(domain.casa, "cloudLogin", builder, false);
    }

    /**
     * Asks for the account's email and sends it a password reset.
     */
    public void startSetup(String email, StateCallback callback) {
        EditText field = new EditText(domain.casa);
        field.setId(android.R.id.edit);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        field.setText(email);
        AlertDialog.Builder builder = Utils.createDialog(domain.casa, -1, null, R.string.network_resetPasswordPrompt, null,
                R.string.btn_ok, new ResetPasswordClickListener(this, field, callback),
                R.string.btn_cancel, new ConfirmDialogListener(this, callback));
        builder.setView(field);
        Utils.showDialog(domain.casa, "resetPasswordWithEmail", builder, false);
    }

    /**
     * Resets the password of the account the network was opened with.
     */
    public void performAction(StateCallback callback) {
        domain.cloud.resetUserPassword(cloudUsername, new PasswordResetResultHandler(this, callback));
    }

    public void confirmAction(StateCallback callback) {
        performAction(callback);
    }

    /**
     * Logs in again with the stored account after the cloud refused the session; a second refusal
     * is reported, not retried.
     */
    public void retryLogin() {
        retryOnUnauthorized = false;
        domain.cloud.login(this, new ResultHandler(this));
    }

    /**
     * Looks the network up in the cloud for the setup under way.
     */
    public void resolve() {
        domain.cloud.updateNetwork(this, new DeviceResultListener(this));
    }

    /**
     * Puts this network into the other's site.
     */
    public void pair(Network other, ResultCallback callback) {
        domain.cloud.attachNetwork(this, other.site, callback);
    }

    public void onImageDownloaded(ResultCode code) {
        notifyChanged();
    }

    /**
     * Gives the network fresh keys (the old ones kept as backup until the units have the new
     * ones) and continues.
     */
    public void restoreAccess(StateCallback callback) {
        keyStoreBackup = keyStore;
        KeyStore fresh = new KeyStore(this);
        fresh.updateNetworkType(networkType);
        fresh.attach();
        role = AccessRole.RoleAdmin;
        markChanged();
        finishAccessRequest(callback, true);
    }

    public void continueWith(StateCallback callback, boolean result) {
        finishAccessRequest(callback, result);
    }

    public void finishAccessRequest(StateCallback callback, boolean result) {
        state = SetupState.STATE_NONE;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void connect(StateCallback callback, boolean result) {
        finishAccessRequest(callback, result);
    }

    public void continueSetup(StateCallback callback, boolean result) {
        finishAccessRequest(callback, result);
    }

    public void completePasswordReset(StateCallback callback, boolean result) {
        finishAccessRequest(callback, result);
    }

    public void clearScene(StateCallback callback, boolean result) {
        finishAccessRequest(callback, result);
    }

    /**
     * After a cloud login the network's role decides: held, the request goes on; else the
     * password is asked for.
     */
    public void finishLogin(StateCallback callback, boolean result) {
        requestAccess(!result, requestedRole, 1, callback, false);
    }

    public void handleResult(ResultCode code) {
        handleLoginResult(code);
    }

    public void handleLoginResult(ResultCode code) {
        notifyResult(code);
    }

    /**
     * Ends the pending request with the outcome of a cloud call.
     */
    public void notifyResult(ResultCode code) {
        StateCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onResult(code == ResultCode.ResultOk);
        }
    }

    /**
     * Removes the network from the domain and deletes its file.
     */
    public void remove(StateCallback callback) {
        synchronized (domain.networks) {
            domain.networks.remove(this);
        }
        Utils.delete(getFile());
        dispatchToUi(ModelEvent.networkWasRemoved, this);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    // ---- what the Bluetooth gateway sends

    /** The two location offsets the units' clocks are given with the time. */
    public int offsetA;
    public int offsetB;
    /** The link keys of units without the secure session: A signs manager, B visitor packets. */
    public byte[] keyA;
    public byte[] keyB;
    /** The key a legacy unit must be unpaired with. */
    public byte[] pairingKey;

    /**
     * The keys above come from the key store: units are paired with its admin network key, and
     * packets are signed with its highest-role key (manager packets only from the manager role on).
     */
    public void loadLinkKeys() {
        KeyStore.KeyEntry admin = keyStore.findKeyByTypeAndRole(KeyStore.KeyType.KeyTypeNetwork, AccessRole.RoleAdmin);
        pairingKey = admin != null ? admin.key : null;
        KeyStore.KeyEntry best = null;
        for (KeyStore.KeyEntry key : keyStore.getKeys()) {
            if (best == null || !best.role.atLeast(key.role)) {
                best = key;
            }
        }
        keyB = best != null ? best.key : null;
        keyA = best != null && best.role.atLeast(AccessRole.RoleManager) ? best.key : null;
    }
    /** The key store in use on the units, and one being sent to them until it is committed. */
    public KeyStore activeKey;
    public KeyStore pendingKey;
    /** Work that waits until the gateway has no configuration left to send. */
    public final List<Runnable> pendingTasks = new ArrayList<>();

    @Override
    public String toString() {
        return "Network(id=" + id + ", name=" + name + ")";
    }
}
