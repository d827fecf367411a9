package veldenia.ambi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.EventPoster;
import app.model.Network;
import app.model.Site;
import app.ui.handlers.GalleryFragment;
import app.ui.handlers.MainFragment;
import app.ui.handlers.MoreFragment;
import app.ui.handlers.SceneGridFragment;
import app.ui.handlers.UnitEditPage;
import veldenia.ambi.ui.Casa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start: CasaApplication builds the graph, Casa opens on the main screen with its tabs.
 * Also the README's start command: with -Dstart.print=true it prints the visible texts of the main
 * screen, and with -Dstart.screenshot=FILE it saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    public static Casa start() {
        // The model thread is static: a looper of an earlier test is gone.
        EventPoster.thread = null;
        EventPoster.handler = null;
        Casa casa = Robolectric.buildActivity(Casa.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return casa;
    }

    public static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void appStartsOnTheMainScreenWithItsTabs() throws Exception {
        Casa casa = start();
        assertSame(casa, Casa.instance);
        assertNotNull(casa.domain);
        assertNotNull(casa.cloudConnector);
        assertNotNull(casa.bluetoothConnector);
        assertNotNull(casa.hueConnector);
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        assertEquals(5, main.navigation.getMenu().size());

        main.navigation.setSelectedItemId(6021);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findPage(main.tagFor("MorePage")) instanceof MoreFragment);
        // Without a network the tabs that need one show nothing.
        main.navigation.setSelectedItemId(6010);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, main.findPage(main.tagFor("UnitGridPage")));

        View root = casa.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        assertTrue(texts.toString(), texts.contains("More"));
        if (Boolean.getBoolean("start.print")) {
            System.out.println("Main screen: " + texts);
        }
        String screenshot = System.getProperty("start.screenshot");
        if (screenshot != null) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void aSavedNetworkOpensAtStartAndEachTabShowsItsPage() {
        Casa casa = start();
        Site site = new Site(casa.domain);
        Network network = casa.domain.createNetwork();
        network.name = "Home";
        Network office = casa.domain.createNetwork();
        office.name = "Office";
        for (Network n : new Network[]{network, office}) {
            n.site = site;
            site.networks.add(n);
            casa.domain.addNetwork(n);
        }
        casa.ui.showMain();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        assertSame(network, main.unitSource);
        int[] tabs = {6001, 6010, 6011, 6020, 6021};
        String[] names = {"NetworkGridPage", "UnitGridPage", "GalleryPage", "SceneGridPage", "MorePage"};
        Class<?>[] pages = {UnitEditPage.class, UnitEditPage.class, GalleryFragment.class, SceneGridFragment.class, MoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.navigation.setSelectedItemId(tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[i], pages[i], main.findPage(main.tagFor(names[i])).getClass());
            assertEquals(i, main.curIndex);
        }
        // the Networks tab shows the site's networks
        main.navigation.setSelectedItemId(6001);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        visibleTexts(main.getNetworkPage().getView(), texts);
        assertEquals(Arrays.asList("Home", "Office"), texts);
    }

    @Test
    public void startAsksForTheMissingPermissionsAndUsesTheVariantsDocumentFolder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Casa casa = start();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(casa).getLastRequestedPermission().requestedPermissions));

        File folder = casa.domain.getDataDir();
        assertEquals("tridonic", folder.getName());
        assertTrue(new File(folder, ".nomedia").exists());
    }
}
