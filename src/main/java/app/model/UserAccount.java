/*
 * Holds a signed-in user's profile, credentials and session, along with the sites and networks the
 * user can reach, each wrapped in an AccessControl. loadFromJson fills the object, links each
 * loaded site to its networks, and attaches to each network entry a network loaded through the
 * Domain. toJson writes the profile, session, uuid and both lists back. The Domain given at
 * construction is used for loading and for the account icon, and it is notified when removeSite or
 * removeNetwork drops an entry.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AppCompatActivity;

import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.model.Domain;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount implements JsonExportable {
    /**
     * Network entries held directly by the account, separate from those reached through sites. The
     * list itself is final; only its contents change.
     */
    public final List<AccessControl> networks;
    public final List<AccessControl> sites;
    /**
     * Kept across loads when the incoming JSON has no session or an empty one.
     */
    public String session;
    public String company;
    public final Domain domain;
    public String email;
    public String first;
    public String mobile;
    public String lastName;
    /**
     * Like session, this is only replaced by a non-empty value from JSON.
     */
    public String password;
    /**
     * Stored under the uuid key in JSON and compared first in equals.
     */
    public String id;
    /** The account name a user list gives. */
    public String userName;

    /**
     * Linear search by id using Objects.equals, so a null key matches an entry whose id is null.
     * Returns null when nothing matches.
     */
    public static AccessControl findByKey(String str, Iterable<AccessControl> iterable) {
        for (AccessControl accessControl : iterable) {
            String str2 = accessControl.id;
            byte[] buffer = Utils.EMPTY_BYTES;
            if (Objects.equals(str2, str)) {
                return accessControl;
            }
        }
        return null;
    }

    /**
     * Returns null for null JSON and for data without an email. A non-null Domain is required once
     * JSON is given.
     */
    public static UserAccount fromJson(JSONObject jSONObject, Domain domain) {
        if (jSONObject != null) {
            Objects.requireNonNull(domain);
            UserAccount userAccount = new UserAccount(domain);
            userAccount.loadFromJson(jSONObject);
            if (userAccount.email != null) {
                return userAccount;
            }
            return null;
        }
        return null;
    }

    /**
     * Decodes the account icon resource afresh on each call, using the resources of the domain's
     * activity.
     */
    @Override // app.model.JsonExportable
    public Bitmap getBitmap() {
        AppCompatActivity activity = this.domain.casa;
        byte[] buffer = Utils.EMPTY_BYTES;
        return BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_account);
    }

    /**
     * Starts from toBaseJson and adds session and uuid only when they are set. The sites and
     * networks arrays are always written, even when empty. Any JSONException makes it return null
     * instead of a partial object.
     */
    public JSONObject toJson() {
        try {
            JSONObject baseJson = toBaseJson();
            String str = this.session;
            if (str != null) {
                baseJson.put("session", str);
            }
            String str2 = this.id;
            if (str2 != null) {
                baseJson.put("uuid", str2);
            }
            JSONArray jSONArray = new JSONArray();
            for (AccessControl accessControl : this.sites) {
                jSONArray.put(accessControl.toJson());
            }
            baseJson.put("sites", jSONArray);
            JSONArray jSONArray2 = new JSONArray();
            for (AccessControl accessControl2 : this.networks) {
                jSONArray2.put(accessControl2.toJson());
            }
            baseJson.put("networks", jSONArray2);
            return baseJson;
        } catch (JSONException e) {
            CasaLog.error(this + " export: " + e, e);
            return null;
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserAccount)) {
            return false;
        }
        UserAccount userAccount = (UserAccount) obj;
        String str = this.id;
        String str2 = userAccount.id;
        byte[] buffer = Utils.EMPTY_BYTES;
        return Objects.equals(str, str2) && Objects.equals(this.email, userAccount.email) && Objects.equals(this.password, userAccount.password) && Objects.equals(this.session, userAccount.session) && Objects.equals(this.first, userAccount.first) && Objects.equals(this.lastName, userAccount.lastName) && Objects.equals(this.company, userAccount.company) && Objects.equals(this.mobile, userAccount.mobile) && sameItems(this.sites, userAccount.getSites()) && sameItems(this.networks, userAccount.networks);
    }

    @Override // app.model.JsonExportable
    public void writeExtras(JSONObject jSONObject) throws JSONException {
    }

    /**
     * Email, names, company, mobile and uuid are replaced even when missing, in which case they
     * become null. Password and session are replaced only by non-empty values. Both lists are
     * cleared before reading, so a missing array leaves the list empty.
     */
    public void loadFromJson(JSONObject jSONObject) {
        this.email = jSONObject.optString("email", null);
        String strOptString = jSONObject.optString("password", null);
        if (strOptString != null && !strOptString.isEmpty()) {
            this.password = strOptString;
        }
        this.first = jSONObject.optString("firstName", null);
        this.lastName = jSONObject.optString("lastName", null);
        this.company = jSONObject.optString("company", null);
        this.mobile = jSONObject.optString("mobile", null);
        this.id = jSONObject.optString("uuid", null);
        String strOptString2 = jSONObject.optString("session", null);
        if (strOptString2 != null && !strOptString2.isEmpty()) {
            this.session = strOptString2;
        }
        JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("sites");
        this.sites.clear();
        if (jSONArrayOptJSONArray != null) {
            int length = jSONArrayOptJSONArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(i);
                    // Each site object is read twice: once as the AccessControl and once as the
                    // Site stored in its extension. The access entry's networks are added to the
                    // site and pointed back at it, then the site's ids are refreshed once after
                    // all of them are linked.
                    AccessControl accessControlFromJson = AccessControl.fromJson(jSONObjectOptJSONObject, this.domain);
                    Site siteFromJson = Site.fromJson(jSONObjectOptJSONObject, this.domain, false);
                    accessControlFromJson.extension = siteFromJson;
                    if (!accessControlFromJson.networks.isEmpty()) {
                        for (Network network : accessControlFromJson.networks) {
                            siteFromJson.networks.add(network);
                            network.setSite(siteFromJson, false);
                        }
                        siteFromJson.refreshIds();
                    }
                    this.sites.add(accessControlFromJson);
                }
            }
        }
        JSONArray jSONArrayOptJSONArray2 = jSONObject.optJSONArray("networks");
        this.networks.clear();
        if (jSONArrayOptJSONArray2 != null) {
            int length2 = jSONArrayOptJSONArray2.length();
            if (length2 > 0) {
                for (int i = 0; i < length2; i++) {
                    JSONObject jSONObjectOptJSONObject2 = jSONArrayOptJSONArray2.optJSONObject(i);
                    AccessControl accessControlFromJson2 = AccessControl.fromJson(jSONObjectOptJSONObject2, this.domain);
                    Domain domain = this.domain;
                    // Each network entry gets its Network from the domain's loader, stored as the
                    // extension.
                    accessControlFromJson2.extension = domain.loadNetwork(jSONObjectOptJSONObject2);
                    this.networks.add(accessControlFromJson2);
                }
            }
        }
    }

    /**
     * Finds the stored entry by id instead of using the passed object, so a copy with the same id
     * still removes the stored entry. The domain is notified only when something was actually
     * removed, because contains of the null lookup result is false.
     */
    public void removeNetwork(AccessControl accessControl) {
        AccessControl accessControlFindByKey = findByKey(accessControl.id, this.networks);
        if (this.networks.contains(accessControlFindByKey)) {
            this.networks.remove(accessControlFindByKey);
            this.domain.onAccountChanged();
        }
    }

    /**
     * Same id-based removal as removeNetwork, applied to the sites list.
     */
    public void removeSite(AccessControl accessControl) {
        AccessControl accessControlFindByKey = findByKey(accessControl.id, this.sites);
        if (this.sites.contains(accessControlFindByKey)) {
            this.sites.remove(accessControlFindByKey);
            this.domain.onAccountChanged();
        }
    }

    @Override // java.lang.Object
    public String toString() {
        // The password is left out of this text.
        return String.format("User(email=%s, uuid=%s, first=%s, last=%s, c=%s, m=%s, session=%s)", this.email, this.id, this.first, this.lastName, this.company, this.mobile, this.session);
    }

    public UserAccount(Domain domain) {
        this.domain = domain;
        this.sites = new ArrayList<>();
        this.networks = new ArrayList<>();
    }

    /**
     * True when both arguments are the same reference. Otherwise the sizes must match and items
     * must be equal pair by pair in iteration order, so [a, b] against [b, a] is false. A null
     * first argument with a different list gives false.
     */
    public static boolean sameItems(Collection<AccessControl> collection, List<AccessControl> list) {
        if (collection == list) {
            return true;
        }
        if (collection == null || collection.size() != list.size()) {
            return false;
        }
        Iterator<AccessControl> it = collection.iterator();
        int i = 0;
        while (it.hasNext()) {
            int next = i + 1;
            if (!it.next().equals(list.get(i))) {
                return false;
            }
            i = next;
        }
        return true;
    }

    /**
     * Returns a new list, so changes to the result leave the account's sites untouched.
     */
    public List<AccessControl> getSites() {
        return new ArrayList<>(this.sites);
    }

    /**
     * Holds only the profile and password. With org.json, putting a null value leaves the key out,
     * so unset fields are absent.
     */
    public JSONObject toBaseJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("email", this.email);
        jSONObject.put("password", this.password);
        jSONObject.put("firstName", this.first);
        jSONObject.put("lastName", this.lastName);
        jSONObject.put("company", this.company);
        jSONObject.put("mobile", this.mobile);
        return jSONObject;
    }

    /**
     * Collects networks from every site entry and then every direct network entry through
     * addNetworksTo, then sets each collected network's devices to null.
     */
    public void unlinkDevices() {
        ArrayList<Network> arrayList = new ArrayList<>();
        for (AccessControl accessControl : this.sites) {
            accessControl.addNetworksTo(arrayList);
        }
        Iterator<AccessControl> it = this.networks.iterator();
        while (it.hasNext()) {
            it.next().addNetworksTo(arrayList);
        }
        Iterator<Network> it2 = arrayList.iterator();
        while (it2.hasNext()) {
            it2.next().setDevices(null);
        }
    }
}
