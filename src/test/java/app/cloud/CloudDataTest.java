package app.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.cloud.callback.ResultCode;
import app.model.Network;
import app.model.PlacePhoto;
import app.model.SensorState;
import app.model.Site;
import veldenia.ambi.gateway.cloud.CloudConnector.ResponseType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CloudDataTest extends CloudTestCase {
    public Network attachedNetwork(String name) {
        signIn(name.toLowerCase() + "@example.org", name);
        Network network = casa.domain.createNetwork();
        network.name = name;
        code(cb -> cloud.createNetwork(network, cb));
        Site site = new Site(casa.domain);
        code(cb -> cloud.createSite(site, cb));
        code(cb -> cloud.attachNetwork(network, site, cb));
        return network;
    }

    @Test
    public void photosGoUpEncryptedAndComeBackDecrypted() throws Exception {
        Network network = attachedNetwork("Gina");
        network.encryptionKey = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        PlacePhoto photo = new PlacePhoto(network, 7, "kitchen");
        byte[] picture = "a picture of the kitchen".getBytes(StandardCharsets.UTF_8);
        photo.savePhoto(picture);
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.uploadImage(photo, cb)));
        byte[] stored = server.networks.get(network.id).images.get("7");
        assertEquals(16 + 32, stored.length);
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("kitchen"));
        assertEquals("img7", photo.placeName);

        assertTrue(photo.getFile().delete());
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.downloadImage(photo, cb)));
        assertArrayEquals(picture, photo.loadBytes());
        network.encryptionKey = null;
        assertEquals(ResultCode.ResultFailed, code(cb -> cloud.downloadImage(photo, cb)));
    }

    @Test
    public void fixtureDataAndImageComeFromTheDataFolder() throws Exception {
        new File(data, "fixture").mkdirs();
        Files.write(new File(data, "fixture/42.json").toPath(), "{\"id\":42,\"name\":\"Spot\",\"timestamp\":5}".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(data, "fixture/42.png").toPath(), png.toByteArray());
        SensorState fixture = new SensorState(casa, 0);
        fixture.id = 42;
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.loadFixture(fixture, cb)));
        assertEquals("Spot", fixture.name);
        assertNotNull(fixture.largeImage);
        fixture.id = 43;
        assertEquals(ResultCode.ResultNotFound, code(cb -> cloud.loadFixture(fixture, cb)));
    }

    @Test
    public void feedbackAndTheRepliesShape() throws Exception {
        JSONObject feedback = new JSONObject().put("text", "works");
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.sendFeedback(feedback, cb)));
        int id = server.feedback.size();
        Object[] reply = call(cb -> cloud.request("feedback/" + id, "loadDiagnostic ", null, false, "GET", null, ResponseType.JsonObject, cb));
        assertEquals("works", ((JSONObject) reply[1]).getString("text"));
        assertEquals(ResultCode.ResultFailed, code(cb -> cloud.request("feedback/" + id, "loadDiagnostic ", null, false, "GET", null, ResponseType.JsonArray, cb)));
    }

    @Test
    public void backupsAreListedCreatedAndRestored() throws Exception {
        Network network = attachedNetwork("Hugo");
        String path = "network/" + network.cloudId + "/history";
        JSONObject body = new JSONObject().put("deviceName", casa.getDeviceName()).put("description", "before");
        JSONObject backup = (JSONObject) call(cb -> cloud.request(path, "backup ", network.session, true, "POST", body, ResponseType.JsonObject, cb))[1];
        network.name = "Hugo 2";
        code(cb -> cloud.syncNetwork(network, network.revision, network.toJson(), cb));

        JSONArray history = (JSONArray) call(cb -> cloud.request(path, "history ", network.session, true, "GET", null, ResponseType.JsonArray, cb))[1];
        assertEquals(2, history.length());
        assertEquals("before", history.getJSONObject(0).getString("description"));
        assertEquals(1, history.getJSONObject(0).getInt("type"));

        String restore = path + "/" + backup.getInt("id");
        JSONObject old = (JSONObject) call(cb -> cloud.request(restore, "restore ", network.session, true, "GET", null, ResponseType.JsonObject, cb))[1];
        int revision = server.networks.get(network.id).revision;
        network.loadJson(old);
        JSONObject merge = (JSONObject) call(cb -> cloud.syncNetwork(network, revision, network.toJson(), cb))[1];
        assertEquals("MERGED", merge.getString("status"));
        assertEquals("Hugo", server.networks.get(network.id).json.getString("name"));
    }

    @Test
    public void pushTokenIsStoredInTheConfig() {
        await(() -> casa.config.pushToken != null);
        assertTrue(casa.config.pushToken.startsWith("fb:"));
    }
}
