/*
 * Holds an access entry made of an id, a name, a role and a list of networks, and converts it to
 * and from JSON. fromJson builds the entry with the constructor and fills the networks through the
 * domain's network loader. toJson writes the same keys back, with the role as its ordinal and each
 * network reduced to id, name and its extras. equals compares the same id, name, role and
 * per-network id and name.
 */
package app.model;

import veldenia.ambi.model.Domain;

import app.util.CasaLog;
import app.log.format.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access entry with an id, a name and a role for the networks in a
 * particular list.
 */
public class AccessControl
{
    public final String id;
    public String name;
    public AccessRole role;
    /**
     * Optional attached data; when set, toJson lets it add its own keys after the standard ones
     * have been written.
     */
    public JsonExportable extension;
    /**
     * The list object is fixed at construction, and fromJson replaces its contents in place.
     */
    public final List<Network> networks;

    @Override
    public boolean equals(Object object)
    {
        if (object == this) {
            return true;
        } else if (!(object instanceof AccessControl)) {
            return false;
        } else {
            AccessControl ac = (AccessControl) object;

            if (!(Objects.equals(id, ac.id) && Objects.equals(name, ac.name)
                && role == ac.role)) {
                return false;
            }

            // Networks are compared in order, by id and name only
            List<Network> other = ac.networks;
            // The same list instance counts as equal without walking it.
            if (networks == other) {
                return true;
            }
            if (networks == null || other == null || networks.size() != other.size()) {
                return false;
            }
            // Order matters: [A(id 1), B(id 2)] against [B, A] is unequal because the ids at
            // position 0 differ, even though both hold the same networks.
            int i = 0;
            for (Network n : networks) {
                Network o = other.get(i++);
                if (!Objects.equals(n.id, o.id) || !Objects.equals(n.name, o.name)) {
                    return false;
                }
            }
            return true;
        }
    }

    public AccessControl(String id, String name, AccessRole role)
    {
        this.id = id;
        this.name = name;
        this.role = role;
        networks = new ArrayList<>();
        extension = null; /* override if desired */
    }

    public static AccessControl fromJson(JSONObject json, Domain domain)
    {
        // A null object gives a null entry rather than an empty one.
        if (json == null) return null;

        // A missing role reads as 0, which is RoleDenied, and an out-of-range ordinal also falls
        // back to RoleDenied.
        AccessRole role = AccessRole.fromOrdinal(json.optInt("role"));

        // Missing keys give null rather than an empty string, which matches toJson leaving out
        // null fields.
        String id = json.optString("id", null);
        String name = json.optString("name", null);
        AccessControl acl = new AccessControl(id, name, role);

        JSONArray networks = json.optJSONArray("networks");
        if (networks != null) {
            int count = networks.length();
            if (count > 0) {
                CasaLog.info("AccessControl importFrom networks: " + networks);
                List<Network> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // Array elements that are not objects are skipped, so the loaded list can be
                    // shorter than the array.
                    JSONObject c = networks.optJSONObject(i);
                    if (c != null) {
                        list.add(domain.loadNetwork(c));
                    }
                }
                acl.networks.clear();
                acl.networks.addAll(list);
            }
        }
        return acl;
    }

    @Override public String toString() {
        return LogMessages.newBuilder("AccessControl: name=")
                .append(name).append(", id=").append(id)
                .append(", role=").append(role)
                .toString();
    }

    /**
     * Adds each network the collection does not already report as contained, so a list target gets
     * no duplicates either.
     */
    public void addNetworksTo(Collection<Network> collection)
    {
        for (Network n : networks) {
            if (!collection.contains(n)) {
                collection.add(n);
            }
        }
    }

    public JSONObject toJson()
    {
        JSONObject d = new JSONObject();
        try {
            if (id != null) d.put("id", id);
            if (name != null) d.put("name", name);
            // The role is written as its ordinal, which fromOrdinal maps back; the role has to be
            // set because it is dereferenced here.
            d.put("role", role.ordinal());
            // An empty network list leaves out the key, and fromJson then leaves the list empty.
            if (!networks.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Network n : networks) {
                    JSONObject data = new JSONObject();
                    if (n.id != null) data.put("id", n.id);
                    if (n.name != null) data.put("name", n.name);
                    n.writeExtras(data);
                    array.put(data);
                }
                d.put("networks", array);
            }
            if (extension != null) {
                extension.writeExtras(d);
            }
        } catch (JSONException e) {
            CasaLog.error(this + " export: " + e, e);
        }
        return d;
    }

}
