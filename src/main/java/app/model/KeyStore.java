/*
 * Holds a network's key entries (id, type, role, optional password, name) together with a revision
 * number and a rolling counter for new key ids. Readers take a snapshot through getKeys under the
 * list's lock, and mutators lock the same list and set changed. toJson and fromJson round-trip the
 * whole store, while toBytes packs the entry count and then id, role ordinal and raw key bytes for
 * each entry. updateNetworkType adds default keys through addDefaultKey and setKey, which draw ids
 * from nextFreeId. attach installs the store on its network, and rollback drops the network's
 * backup if it is this store.
 */
package app.model;

import veldenia.tridonic.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ble.gateway.core.StateCallback;
import app.log.format.LogMessages;
import app.util.ByteWriter;
import app.util.CasaLog;
import app.util.Utils;

public class KeyStore {
    public final Network network;
    public int revision;
    public int nextKeyId;
    /**
     * The list doubles as the lock for every read and write; iterate over getKeys() rather than
     * this field directly.
     */
    public final List<KeyEntry> keys;
    public StateCallback callback;
    /**
     * Set by setKey, addDefaultKey and the open-key removal in updateNetworkType, cleared by
     * attach, and persisted by toJson and fromJson.
     */
    public boolean changed;

    public enum KeyType {
        KeyTypeNetwork,
        KeyTypeOpen,
        KeyTypeSite
    }
    public static class KeyEntry {
        public final byte[] key;
        public final int id;
        public final KeyType type;
        public final AccessRole role;
        public String password;
        public final String name;

        public KeyEntry(byte[] key, int id, KeyType type, AccessRole role, String password,String name) {
            this.key = key;
            this.id = id;
            this.type = type;
            this.role = role;
            this.password = password;
            this.name = name;
        }

        public static KeyEntry fromJson(JSONObject json) {
            int id = json.optInt("id");
            KeyType type;
            // A missing or out-of-range ordinal falls back to KeyTypeNetwork; for example, with
            // three types a stored value of 7 loads as a network key.
            int ordinal = json.optInt("type",-1);
            if (ordinal >= 0 && ordinal < KeyType.values().length) {
                type = KeyType.values()[ordinal];
            } else {
                type = KeyType.KeyTypeNetwork;
            }
            AccessRole role = AccessRole.fromOrdinal(json.optInt("role"));
            String name = json.optString("name",null);
            byte[] key = Utils.hexToBytes(json.optString("key", null));
            String password = json.optString("password", null);

            return new KeyEntry(key, id, type, role, password, name);
        }
        @Override
        public String toString() {
            // The password and key are masked as "***" so log output never carries them; absent
            // values print as null.
            return LogMessages.newBuilder("KeyEntry(id=").append(id)
                    .append(", type=").append(type)
                    .append(", role=").append(role)
                    .append(", name=").append(name)
                    .append(", pwd=").append(password != null ? "***" : null)
                    .append(", key=").append(key != null ? "***" : null)
                    .append(')')
                    .toString();
        }
    }

    public KeyStore(Network network) {
        this.network = network;
        // nextKeyId stays 0 here, which nextFreeId treats as a wrap point, so the first id handed
        // out is 1.
        this.revision = 1;
        this.keys = new ArrayList<>();
    }

    public void attach() {
        changed = false;
        // Marks the network's key store as changed while clearing this store's own flag, then
        // installs this instance.
        network.keyStoreChanged = true;
        network.keyStore = this;
    }

    public KeyStore copy() {
        KeyStore copy = new KeyStore(network);

        copy.revision = this.revision;
        copy.nextKeyId = this.nextKeyId;

        for (KeyEntry key : getKeys()) {
            synchronized (copy.keys) {
                // The new entries share the same key byte arrays as the source entries; only the
                // list and entry objects are new.
                copy.keys.add(new KeyEntry(key.key, key.id, key.type, key.role, key.password, key.name));
            }
        }
        return copy;
    }

    public JSONObject toJson() {
        JSONArray keys = new JSONArray();

        for (KeyEntry key : getKeys()) {
            JSONObject entry = new JSONObject();
            try {
                entry.put("id", key.id);
                entry.put("type", key.type.ordinal());
                entry.put("role", key.role.ordinal());
                entry.put("name", key.name);
                entry.put("key", Utils.toHex(key.key));
                if (key.password != null) {
                    entry.put("password", key.password);
                }
            } catch (JSONException ex) {
                CasaLog.error(key + " export: " + ex, ex);
            }
            keys.put(entry);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("revision",revision);
            // The field is named "nextKeyID" here and in fromJson; the two must match for the
            // counter to survive a round trip.
            json.put("nextKeyID",nextKeyId);
            json.put("keys", keys);
            json.put("changed", changed);
        } catch (JSONException ex) {
            CasaLog.error(this + " export: " + ex, ex);
        }

        return json;
    }

    public void fromJson(JSONObject model) {

        // Missing fields read as 0 or false, so a bare object loads revision 0 and restarts ids
        // from the wrap point.
        this.nextKeyId = model.optInt("nextKeyID");
        this.revision = model.optInt("revision");
        this.changed = model.optBoolean("changed");

        synchronized (this.keys) {
            // Clearing and refilling inside one lock means getKeys sees either the old list or the
            // fully loaded one, never a partial one.
            this.keys.clear();

            JSONArray keys = model.optJSONArray("keys");
            if (keys != null) {
                int count = keys.length();

                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject element = keys.optJSONObject(i);
                        // Non-object elements are skipped instead of failing the whole load.
                        if (element == null) continue;

                        KeyEntry entry = KeyEntry.fromJson(element);

                        this.keys.add(entry);
                    }
                }
            }
        }
    }

    public List<KeyEntry> getKeys() {
        synchronized (keys) {
            // Returns a copy, so callers iterate without holding the lock, and edits to the
            // returned list never reach the store.
            return new ArrayList<>(keys);
        }
    }

    public KeyEntry findKeyById(int id) {
        for (KeyEntry key : getKeys()) {
            if (key.id == id) return key;
        }
        return null;
    }

    public void setKey(byte[] key, String password, AccessRole role, String name, KeyEntry currentEntry) {
        // A fresh id is taken even when an existing entry is replaced; a result of 0 means no id
        // is free, and the store is left unchanged.
        int id = nextFreeId();
        if (id > 0) {
            KeyEntry entry = new KeyEntry(key, id, KeyType.KeyTypeNetwork, role, password, name);

            synchronized (this.keys) {

                // KeyEntry does not override equals, so this matches only the same instance; an
                // entry that is absent or null is appended instead.
                int index = currentEntry != null ? this.keys.indexOf(currentEntry) : -1;
                if (index == -1) {
                    this.keys.add(entry);
                } else {
                    this.keys.set(index, entry);
                }
                this.changed = true;
            }
        }
    }

    public final KeyEntry findKeyByTypeAndRole(KeyType type, AccessRole role) {
        for (KeyEntry key : getKeys()) {
            if (key.type == type && key.role == role) return key;
        }
        return null;
    }
    public void addDefaultKey(KeyType keyType, AccessRole keyRole,String name) {

        // At most one default key is created per type and role pair, with 16 random key bytes and
        // no password.
        if ((findKeyByTypeAndRole(keyType, keyRole) == null)) {
            int id = nextFreeId();
            if (id > 0) {
                KeyEntry entry = new KeyEntry(Utils.randomBytes(16), id, keyType, keyRole, null, name);
                synchronized (this.keys) {
                    this.keys.add(entry);
                    this.changed = true;
                }
            }
        }
    }
    public void updateNetworkType(NetworkType networkType) {
        // Open networks need an open user key; any other network type has that key removed.
        if (networkType == NetworkType.NetworkTypeOpen) {
            addDefaultKey(KeyType.KeyTypeOpen, AccessRole.RoleUser,"open");
        } else {
            KeyEntry entry = findKeyByTypeAndRole(KeyType.KeyTypeOpen, AccessRole.RoleUser);
            if (entry != null) {
                synchronized (this.keys) {
                    this.keys.remove(entry);
                    this.changed = true;
                }
            }
        }

        // Make sure we have an admin network key too...
        List<KeyEntry> keys = new ArrayList<>();

        for (KeyEntry entry : getKeys()) {
            if (entry.type == KeyType.KeyTypeNetwork && entry.role == AccessRole.RoleAdmin) {
                keys.add(entry);
            }
        }

        // The admin key gets random bytes, no password, and a name taken from the string
        // resources.
        if (keys.isEmpty()) {
            setKey(
                    Utils.randomBytes(16),
                    null,
                    AccessRole.RoleAdmin,
                    Utils.getString(network.domain.casa, R.string.network_adminPassword),
                    null
            );
        }
    }
    /**
     * Walks the counter and skips ids that are already taken. For example, with nextKeyId at 255
     * one call yields 255 and leaves the counter at 256; the next call sees 256, returns 1 and
     * sets the counter to 2. It makes at most 256 attempts and returns 0 when ids 1 to 255 are all
     * in use, so 0 is never a valid id.
     */
    public final int nextFreeId() {
        for (int i = 0; i < 256; i++) {
            int id = nextKeyId;
            nextKeyId++;

            if (id > 255 || id == 0) {
                nextKeyId = 2;
                id = 1;
            }

            if (findKeyById(id) == null) return id;
        }
        return 0;
    }
    public byte[] toBytes() {
        ByteWriter writer = new ByteWriter(8 * 22 + 4);

        List<KeyEntry> keys = getKeys();
        int count = keys.size();

        try {
            // Layout is one count byte, then for each entry an id byte, a role-ordinal byte and
            // the raw key bytes, with no per-key length prefix.
            writer.writeByte(count);

            for (KeyEntry key : keys) {
                writer.writeByte(key.id);
                writer.writeByte(key.role.ordinal());
                writer.write(key.key);
            }

        } catch (IOException ex) {
            CasaLog.error(this + " buildEntry: " + ex, ex);
            // Callers receive null rather than a partial buffer on a write error.
            return null;
        }

        return writer.toByteArray2();
    }
    public void rollback() {
        // Acts only when this store is the network's current backup; it clears that backup and
        // persists the network.
        if (network.keyStoreBackup == this) {

            CasaLog.info(this + " rollback: " + network);

            network.keyStoreBackup = null;
            network.save();
        }
    }
    @Override
    public String toString() {
        StringBuilder builder = LogMessages.newBuilder("KeyStore: n=");
        builder.append(this.network.id).append('\n');

        for (KeyEntry key : getKeys()) {
            builder.append(key).append('\n');
        }
        return builder.toString();
    }

}
