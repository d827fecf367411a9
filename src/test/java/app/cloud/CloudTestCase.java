package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.typesafe.config.ConfigFactory;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.Site;
import app.model.UserAccount;
import cloud.CloudServer;
import veldenia.ambi.CasaApplication;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gcm.GcmListenerService;
import veldenia.ambi.ui.Casa;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the cloud server stand-in, then the app (CasaApplication, Casa) with its config pointed
 * at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestCase {
    public static CloudServer server;
    public static File data;
    public Casa casa;
    public ActivityController<Casa> controller;
    public CloudConnector cloud;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("cloud-data").toFile();
        server = new CloudServer(0, 0, data);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void startApp() {
        CasaApplication app = (CasaApplication) RuntimeEnvironment.getApplication();
        app.appService = ConfigFactory.parseString("cloud.server = \"" + server.url() + "\"\ncloud.stream = \""
                + server.streamUrl() + "\"").withFallback(app.appService).resolve();
        controller = Robolectric.buildActivity(Casa.class).setup();
        casa = controller.get();
        cloud = casa.cloudConnector;
    }

    /**
     * Another phone: the app started anew on an emptied documents folder (the phones here share
     * one), holding only the domain state and network file given, if any. It becomes casa and
     * cloud; the phone before keeps running.
     */
    public Casa startPhone(JSONObject domainState, JSONObject savedNetwork) throws Exception {
        File folder = casa.domain.getDataDir();
        Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).filter(path -> !path.equals(folder.toPath())).forEach(path -> path.toFile().delete());
        if (domainState != null) {
            Files.write(new File(folder, "domain.json").toPath(), domainState.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (savedNetwork != null) {
            Files.write(new File(folder, "network_saved.json").toPath(), savedNetwork.toString().getBytes(StandardCharsets.UTF_8));
        }
        casa = Robolectric.buildActivity(Casa.class).setup().get();
        cloud = casa.cloudConnector;
        return casa;
    }

    /**
     * Hands the push messages the cloud sent to this install's token to the app's push service,
     * as the push service's delivery does.
     */
    public void deliverPushes() {
        GcmListenerService service = Robolectric.setupService(GcmListenerService.class);
        synchronized (server) {
            for (Iterator<JSONObject> it = server.pushes.iterator(); it.hasNext(); ) {
                JSONObject push = it.next();
                if (push.optString("to").equals(casa.config.pushToken)) {
                    it.remove();
                    Bundle data = new Bundle();
                    for (Iterator<String> keys = push.optJSONObject("data").keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.putString(key, push.optJSONObject("data").optString(key));
                    }
                    service.onMessageReceived(new RemoteMessage(data));
                }
            }
        }
    }

    /**
     * Runs the UI thread until the condition holds (at most 10 s).
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes a cloud call and waits for its result.
     */
    public static Object[] call(Consumer<ResultCallback> request) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        request.accept((code, payload) -> result.compareAndSet(null, new Object[]{code, payload}));
        await(() -> result.get() != null);
        return result.get();
    }

    public static ResultCode code(Consumer<ResultCallback> request) {
        return (ResultCode) call(request)[0];
    }

    /**
     * A new account on the server, signed in on this app.
     */
    public UserAccount signIn(String email, String first) {
        UserAccount user = new UserAccount(casa.domain);
        user.email = email;
        user.password = "secret";
        user.first = first;
        user.lastName = "Test";
        code(cb -> cloud.createUser(user, cb));
        code(cb -> cloud.loginUser(email, "secret", cb));
        return casa.domain.user;
    }

    /**
     * A new site, made in the cloud.
     */
    public Site newSite(String name) {
        Site site = new Site(casa.domain);
        site.siteName = name;
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.createSite(site, cb)));
        return site;
    }
}
