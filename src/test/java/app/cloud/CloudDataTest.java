/*
 * Checks data the app keeps in the cloud apart from accounts. Gallery photos go up encrypted and
 * come down on a second phone, and fixture descriptions and images are fetched for a saved
 * network's units. Feedback is read back in both response shapes, a history backup is restored
 * through a merge, and a push makes the app fetch a renamed network. attachedNetwork signs in,
 * creates a network and a site and attaches the two; gallery opens a network's page and selects
 * its gallery tab.
 */
package app.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.cloud.callback.ResultCode;
import app.model.FixtureStatus;
import app.model.Network;
import app.model.SensorState;
import app.model.Site;
import app.model.Unit;
import app.model.UserAccount;
import app.ui.ScreenTestCase;
import app.ui.Screens;
import app.ui.handlers.GalleryFragment;
import app.ui.handlers.MainFragment;
import app.util.Utils;
import cloud.CloudServer;
import veldenia.ambi.gateway.cloud.CloudConnector.ResponseType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CloudDataTest extends ScreenTestCase {
    public Network attachedNetwork(String name) {
        signIn(name.toLowerCase() + "@example.org", name);
        Network network = casa.domain.createNetwork();
        network.name = name;
        // The result codes are not checked here; each code call only waits for the reply before
        // the next step.
        code(cb -> cloud.createNetwork(network, cb));
        Site site = new Site(casa.domain);
        code(cb -> cloud.createSite(site, cb));
        code(cb -> cloud.attachNetwork(network, site, cb));
        return network;
    }

    /**
     * The network's gallery on this phone.
     */
    public GalleryFragment gallery(Network network) {
        casa.ui.showNetworkPage(network, false);
        idle();
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        // The gallery tab is chosen by navigation item 6011, and the main looper runs after each
        // step so the fragments are attached before getGalleryPage is read.
        main.navigation.setSelectedItemId(6011);
        idle();
        return main.getGalleryPage();
    }

    @Test
    public void aPhotoAddedOnOnePhoneShowsOnTheOther() throws Exception {
        signIn("gina@example.org", "Gina");
        Network network = casa.domain.createNetwork();
        network.name = "Gina";
        code(cb -> cloud.createNetwork(network, cb));
        casa.domain.addNetwork(network);
        GalleryFragment gallery = gallery(network);
        tap(gallery, "edit");
        tap(gallery, "add");
        Screens.pickPhoto(casa);
        byte[] taken = network.photos.get(0).loadBytes();
        // the photo goes up encrypted, the network naming it after it
        CloudServer.Net stored = server.networks.get(network.id);
        // Both the stored image under id "1" and a single entry in the network JSON's photos array
        // must exist before the size is compared.
        await(() -> stored.images.containsKey("1") && stored.json.optJSONArray("photos").length() == 1);
        // The stored size is a 16-byte prefix plus the photo padded up to whole 16-byte blocks,
        // with at least one byte of padding. A 1000-byte photo gives 16 + (62 + 1) * 16 = 1024,
        // and a 1008-byte photo gives 16 + 64 * 16 = 1040.
        assertEquals(16 + (taken.length / 16 + 1) * 16, stored.images.get("1").length);

        // another phone signs in: the photo comes down decrypted and its gallery shows it
        startPhone(null, null);
        // startPhone has wiped the shared documents folder, so the second phone can only get the
        // photo from the cloud; the bytes it loads must equal the ones taken.
        code(cb -> cloud.loginUser("gina@example.org", "secret", cb));
        Network other = casa.domain.findNetwork(network.id);
        await(() -> other.isAvailable() && other.photos.size() == 1 && other.photos.get(0).hasImage());
        assertArrayEquals(taken, other.photos.get(0).loadBytes());
        // The first row of the gallery holds an ImageView whose bitmap must be the very object
        // kept as the gallery selection's photo.
        ImageView row = (ImageView) ((ViewGroup) gallery(other).list.getChildAt(0)).getChildAt(0);
        assertNotNull(other.galleries.get(0).selection.photo);
        assertSame(other.galleries.get(0).selection.photo, ((BitmapDrawable) row.getDrawable()).getBitmap());
    }

    @Test
    public void theFixturesOfASavedNetworksUnitsComeFromTheCloud() throws Exception {
        // Fixture 42's JSON (name Spot, timestamp 5) and a 4x4 PNG go under data/fixture. The new
        // phone starts with only a saved network whose unit 1 names fixture 42, so the name,
        // status and large image can only come from there.
        new File(data, "fixture").mkdirs();
        Files.write(new File(data, "fixture/42.json").toPath(), "{\"id\":42,\"name\":\"Spot\",\"timestamp\":5}".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(data, "fixture/42.png").toPath(), png.toByteArray());
        startPhone(null, new JSONObject("{\"id\":\"n1\",\"units\":[{\"id\":1,\"fixture\":42}]}"));
        SensorState spot = casa.domain.findNetwork("n1").getUnit(1).fixture;
        await(() -> spot.largeImage != null);
        assertEquals("Spot", spot.name);
        assertEquals(FixtureStatus.FixtureStatusLoaded, spot.status);
    }

    @Test
    public void feedbackAndTheRepliesShape() throws Exception {
        JSONObject feedback = new JSONObject().put("text", "works");
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.sendFeedback(feedback, cb)));
        int id = server.feedback.size();
        // The id is the server's feedback count after the send, so the path reads the newest
        // entry; element 1 of the reply is the payload.
        Object[] reply = call(cb -> cloud.request("feedback/" + id, "loadDiagnostic ", null, false, "GET", null, ResponseType.JsonObject, cb));
        assertEquals("works", ((JSONObject) reply[1]).getString("text"));
        // Requesting the same object as ResponseType.JsonArray gives ResultFailed, so the reply
        // must match the expected shape.
        assertEquals(ResultCode.ResultFailed, code(cb -> cloud.request("feedback/" + id, "loadDiagnostic ", null, false, "GET", null, ResponseType.JsonArray, cb)));
    }

    @Test
    public void backupsAreListedCreatedAndRestored() throws Exception {
        Network network = attachedNetwork("Hugo");
        String path = "network/" + network.cloudId + "/history";
        JSONObject body = new JSONObject().put("deviceName", casa.getDeviceName()).put("description", "before");
        // The backup is POSTed to the network's history path before the rename, and its id later
        // selects the snapshot to restore.
        JSONObject backup = (JSONObject) call(cb -> cloud.request(path, "backup ", network.session, true, "POST", body, ResponseType.JsonObject, cb))[1];
        network.name = "Hugo 2";
        code(cb -> cloud.syncNetwork(network, network.revision, network.toJson(), cb));

        JSONArray history = (JSONArray) call(cb -> cloud.request(path, "history ", network.session, true, "GET", null, ResponseType.JsonArray, cb))[1];
        // After the rename sync the history holds two entries, with the manual backup first and of
        // type 1.
        assertEquals(2, history.length());
        assertEquals("before", history.getJSONObject(0).getString("description"));
        assertEquals(1, history.getJSONObject(0).getInt("type"));

        String restore = path + "/" + backup.getInt("id");
        JSONObject old = (JSONObject) call(cb -> cloud.request(restore, "restore ", network.session, true, "GET", null, ResponseType.JsonObject, cb))[1];
        int revision = server.networks.get(network.id).revision;
        network.loadJson(old);
        // The sync is sent at the server's current revision, so the restored JSON is merged in and
        // the server's name goes back to Hugo.
        JSONObject merge = (JSONObject) call(cb -> cloud.syncNetwork(network, revision, network.toJson(), cb))[1];
        assertEquals("MERGED", merge.getString("status"));
        assertEquals("Hugo", server.networks.get(network.id).json.getString("name"));
    }

    @Test
    public void thisPhoneAndItsPushTokenAreHeldByTheCloudAndAPushSyncsTheNetwork() throws Exception {
        UserAccount user = signIn("ines@example.org", "Ines");
        Network network = casa.domain.createNetwork();
        network.name = "Ines";
        code(cb -> cloud.createNetwork(network, cb));
        casa.domain.addNetwork(network);
        Unit lamp = new Unit(network, 1);
        network.attachUnit(lamp);
        lamp.online = true;
        // the push token came at the start, the account at the sign-in: the cloud holds both, with
        // this phone's name
        await(() -> casa.config.pushToken != null && server.devices.containsKey(casa.config.pushToken)
                && user.id.equals(server.devices.get(casa.config.pushToken).optString("user")));
        // By now the server holds a device under this phone's push token, linked to the signed-in
        // user's id; the token must start with fb: and the device must carry this phone's name.
        JSONObject device = server.devices.get(casa.config.pushToken);
        assertTrue(casa.config.pushToken.startsWith("fb:"));
        assertEquals(casa.getDeviceName(), device.getString("deviceName"));

        // another phone renames the network: the cloud pushes it to this one, which fetches and
        // saves it
        JSONObject renamed = network.toJson().put("name", "Ines' flat");
        code(cb -> cloud.syncNetwork(network, network.revision, renamed, cb));
        // deliverPushes hands the pushes queued for this token to GcmListenerService, after which
        // the app must fetch the renamed network and write it to its file.
        deliverPushes();
        await(() -> "Ines' flat".equals(network.name) && Utils.readJson(network.getFile()) != null
                && "Ines' flat".equals(Utils.readJson(network.getFile()).optString("name")));
        // its units keep their live state
        assertSame(lamp, network.getUnit(1));
        assertTrue(lamp.online);
    }
}
