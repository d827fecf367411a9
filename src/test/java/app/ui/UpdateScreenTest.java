package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import app.ble.BleTestCase;
import app.ble.gateway.core.DeviceConnection;
import app.model.AccessRole;
import app.ui.handlers.MainFragment;
import app.ui.handlers.MoreFragment;
import app.ui.handlers.UpdatePage;
import ble.SimulatedUnit;
import veldenia.tridonic.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;

public class UpdateScreenTest extends BleTestCase {
    /** A firmware file of version 9 with two blocks of 16 bytes, as the cloud serves it. */
    public static byte[] image() {
        ByteBuffer b = ByteBuffer.allocate(18 + 32 + 8);
        b.putInt(1).putShort((short) 9).putShort((short) 1).putShort((short) 2).putShort((short) 3)
                .putShort((short) 2).putShort((short) 16).putShort((short) 0);
        for (int i = 0; i < 32; i++) {
            b.put((byte) i);
        }
        b.put(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        return b.array();
    }

    @Test
    public void firmwareIsUpdatedWithProgressShown() throws Exception {
        // an older model: its image is the one the cloud keeps for its fixture
        SimulatedUnit lamp = new SimulatedUnit(adapter, network.getUnit(1).address.asString(), true).pair(0x1A2B, 1);
        lamp.modelId = 0x0B01;
        lamp.keys.put(1, KEY);
        lamp.roles.put(1, AccessRole.RoleAdmin.ordinal());
        lamp.advertise();
        DeviceConnection link = link(lamp);
        await(link::isAuthenticated);
        File file = new File(data, "fixture/7/firmware/" + lamp.modelId + ".bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image());

        casa.ui.showNetworkPage(network, false);
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        main.navigation.setSelectedItemId(6021);
        shadowOf(Looper.getMainLooper()).idle();
        MoreFragment more = (MoreFragment) main.findPage(main.tagFor("MorePage"));
        Screens.clickTag(more.getView(), "setup");
        Screens.clickTag(casa.ui.getCurrentPage().getView(), "update");
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        UpdatePage page = (UpdatePage) casa.ui.getCurrentPage();
        await(() -> page.startButton != null && page.startButton.isEnabled());

        // a tap while the signal is too weak fails; the button comes back once it is strong again
        float signal = DeviceConnection.current.signal;
        DeviceConnection.current.signal = -90;
        Screens.click(page.getView().findViewById(R.id.update_start));
        assertEquals(casa.getString(R.string.update_stateFailed), page.statusText.getText().toString());
        DeviceConnection.current.signal = signal;
        await(() -> page.startButton.isEnabled());

        Screens.click(page.getView().findViewById(R.id.update_start));
        await(() -> lamp.fwVersion == 9 && casa.ui.getCurrentPage() != page);
        assertEquals(2, lamp.blocks.size());
    }
}
