package veldenia.ambi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.EventPoster;
import app.model.Network;
import app.model.RegularScene;
import app.model.Site;
import app.ui.handlers.GalleryFragment;
import app.ui.handlers.MainFragment;
import app.ui.handlers.MoreFragment;
import app.ui.handlers.SceneGridFragment;
import app.ui.handlers.UnitEditPage;
import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        Casa casa = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        return casa;
    }

    static ActivityController<Casa> launch() {
        // The model thread is static: a looper of an earlier test is gone.
        EventPoster.thread = null;
        EventPoster.handler = null;
        return Robolectric.buildActivity(Casa.class).setup();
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
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        List<String> shown = new ArrayList<>();
        visibleTexts(casa.getWindow().getDecorView(), shown);
        // The five tabs, and the bar titled after the first.
        assertEquals(Arrays.asList("Networks", "Lamps", "Gallery", "Scenes", "More", "Networks"), shown);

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
    public void theCloudStreamStopsWithTheActivity() {
        ActivityController<Casa> controller = launch();
        CloudStream stream = controller.get().client;
        assertTrue(stream.timer != null);
        controller.destroy();
        assertEquals(null, stream.timer);
    }

    @Test
    public void backFromAPageOfMoreShowsTheTabsBarAgain() {
        Casa casa = start();
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        main.navigation.setSelectedItemId(6021);
        shadowOf(Looper.getMainLooper()).idle();
        main.findPage(main.tagFor("MorePage")).getView().findViewWithTag("sites").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = casa.getSupportActionBar().getCustomView();
        List<String> texts = new ArrayList<>();
        visibleTexts(bar, texts);
        assertEquals(Arrays.asList("Back", "Sites"), texts);

        casa.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        texts.clear();
        visibleTexts(bar, texts);
        assertEquals(Arrays.asList("More"), texts);
        assertEquals(View.GONE, bar.findViewById(R.id.helpIcon).getVisibility());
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
    public void aScenesIconShowsOnTheScenesTab() {
        Casa casa = start();
        Network network = casa.domain.createNetwork();
        network.site = new Site(casa.domain);
        network.attachScene(new RegularScene(network, casa.domain), 0, false);
        casa.domain.addNetwork(network);
        casa.ui.showMain();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        main.navigation.setSelectedItemId(6020);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = (ImageView) main.getScenePage().getView().findViewById(R.id.scene_icon);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertEquals(Color.rgb(0x1E, 0x3C, 0x5A), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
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
