/*
 * Builds a firmware file, writes it where the domain keeps regular-grade firmware, and runs an
 * UpdateProcess over an authorized link. It then checks that the states end in success, that an
 * upload state was passed, and that the unit got three blocks and version 7.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.UpdateProcess;
import app.ble.gateway.core.UpdateState;
import app.model.FirmwareGrade;
import app.util.ByteWriter;
import app.util.Utils;
import ble.SimulatedUnit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FirmwareTest extends BleTestCase {

    /** A firmware file: format, version 7, 1.2.3, three blocks of 200 bytes, no extra, signature. */
    public static byte[] image() throws Exception {
        // The image is 622 bytes: a 4-byte int, seven 2-byte shorts (14 bytes), 600 block bytes
        // and a 4-byte signature. That fits the 700 given here.
        ByteWriter w = new ByteWriter(700);
        w.writeInt(1);
        for (int v : new int[]{7, 1, 2, 3, 3, 200, 0}) {
            w.writeShort(v);
        }
        w.write(Utils.randomBytes(600));
        w.write(new byte[]{1, 2, 3, 4});
        return w.toByteArray2();
    }

    @Test
    public void firmwareIsPreparedSentInBlocksCommittedAndChecked() throws Exception {
        SimulatedUnit u = paired(network.getUnit(1), true);
        DeviceConnection link = link(u);
        await(link::isAuthorized);
        // The file has to be in place before start, since the update reads the domain's
        // regular-grade firmware file.
        Utils.writeFile(casa.domain.getFirmwareFile(FirmwareGrade.FirmwareGradeRegular), image());

        List<UpdateState> states = new ArrayList<>();
        UpdateProcess update = new UpdateProcess(link, null, link.getStatus(), false, false);
        // Records every state reported, so the order can be checked: the last one must be
        // UpdateSucceeded.
        update.controller = (state, level) -> states.add(state);
        update.start();
        await(() -> states.contains(UpdateState.UpdateSucceeded) || states.contains(UpdateState.UpdateFailed));
        assertEquals(UpdateState.UpdateSucceeded, states.get(states.size() - 1));
        assertTrue(states.contains(UpdateState.UpdateUploading));
        assertEquals(3, u.blocks.size());
        assertEquals(7, u.fwVersion);
    }
}
