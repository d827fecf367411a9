package veldenia.ambi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.handlers.MainFragment;
import app.ui.handlers.MoreFragment;
import veldenia.ambi.ui.Casa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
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
}
