package app.zz;

import app.ble.BleTestCase;
import app.ble.gateway.core.DaliRequest;
import app.dali.DaliBus;
import app.dali.DaliReadOperation;
import app.model.FirmwareGrade;
import app.model.Unit;
import app.util.Utils;
import ble.SimulatedUnit;
import dali.SimulatedDaliBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ZzScratchTest extends BleTestCase {
    final SimulatedDaliBus sim = new SimulatedDaliBus();

    void run(boolean secure, boolean ext) {
        Unit unit = network.getUnit(2);
        unit.fixture = casa.domain.getFixture(40);
        unit.fixture.fixture = "DALI/Gateway";
        unit.fixture.name = "DALI gateway";
        if (ext) network.firmwareGrade = FirmwareGrade.FirmwareGradeExtended;
        SimulatedUnit u = paired(unit, secure);
        u.dali = sim;
        await(link(u)::isAuthenticated);
        u.report(unit.id);
        await(() -> unit.online);
        sim.add(0, 4052899552753L, 1).status = 0x04;
        sim.add(1, 4052899552753L, 2).status = 0x06;
        DaliBus bus = unit.getBus();
        List<String> done = new ArrayList<>();
        DaliRequest a = bus.queueRequest(true, r -> done.add("a" + r.statusFlags + ":" + Utils.toHex(r.getDataBytes())));
        a.queryStatusAndGroups(1);
        await(() -> done.size() == 1);
        System.out.println("RESULT secure=" + secure + " ext=" + ext + " " + done);
        for (int[] c : u.commands) System.out.println("RESULT cmd " + java.util.Arrays.toString(c));
        DaliReadOperation op = new DaliReadOperation(bus);
        op.start(bus);
        await(() -> op.state == DaliReadOperation.State.Op_Done || op.state == DaliReadOperation.State.Op_FinishedWithErrors);
        System.out.println("RESULT scan " + op.state + " last " + op.lastAddress);
    }

    @Test public void secureRegular() { run(true, false); }
    @Test public void legacyRegular() { run(false, false); }
    @Test public void secureExt() { run(true, true); }
    @Test public void legacyExt() { run(false, true); }
}
