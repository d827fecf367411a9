/*
 * Per bus, collects the addresses of addressable devices that are not selectable, queues one
 * status query for them with a response callback, and sets Async so tick pauses while the query
 * runs; onUnitDone refreshes the unit and drops the request.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.model.FixtureOwner;
import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatusScanProcess extends ScanProcess {

    public DaliRequest scanIo;

    public StatusScanProcess(Network network) {
        super(network);

        // A network named "A" gives "MT_STATUS_A".
        name = LogMessages.newBuilder("MT_STATUS_").append(network.name).toString();
    }


    @Override
    public void onScanComplete() {
        CasaLog.info(String.format(Locale.US, "MT_STATUS: DALI STATUS scan completed [%d units / %d devices] on %s",
                units != null ? units.size() : 0, updatedDevices, network.id));
    }

    @Override
    public void onUnitDone(Unit unit) {
        FixtureOwner owner = unit.getFixtureOwner();
        // Only a unit whose fixture owner reports active details is refreshed.
        if (owner != null && owner.details.isActive())
            unit.refresh(false, false);

        scanIo = null;
    }


    @Override
    public void processBus(DaliBus bus) {
        unit = bus.host.unit;
        // A bus with no unit is skipped, and the state goes back to Running so tick moves on.
        if (unit == null) {
            state = ProcessState.MPS_Running;
            return;
        }

        CasaLog.info(name + ": " + "processBus " + bus);

        DaliStatusCallback onReadDone = new DaliStatusCallback(this);
        // The request is queued before any device is checked, so it exists even when no device
        // qualifies.
        scanIo = bus.queueRequest(false, onReadDone);
        scanIo.label = name + ":" + unit.id + " '" + unit.name() + "'";
        ++scannedBuses;

        List<Integer> addressList = new ArrayList<>();
        for (DaliDevice device : bus.getDeviceList()) {
            if (addressableOnly && device.isAddressable() == false) {
                ++skippedDevices;
                CasaLog.info("processBus: skip (not addressable) " + device);
                continue;
            }
            // Selectable devices are left out of the query and counted as skipped.
            if (device.isSelectable()) {
                ++skippedDevices;
                CasaLog.info("processBus: skip (requires maintenance) " + device);
                continue;
            }
            addressList.add(device.address);

            CasaLog.info("processBus: select " + device);
            ++updatedDevices;
        }

        int N = addressList.size();
        // With no address the method returns with the state still Running, so tick moves to the
        // next unit.
        if (N < 1) {
            ++skippedUnits;
            LogMessages.logBuilderInt(LogMessages.newBuilder("processBus: no addressable devices, skipped:"), skippedDevices);
            return;
        }

        CasaLog.info("processBus: addressable " + addressList);

        byte[] addressBytes = new byte[N];
        int i = 0;
        // Each address becomes one byte, in list order, and the response callback gets the same
        // array.
        for (int a : addressList)
            addressBytes[i++] = (byte) a;

        scanIo.queryStatus(addressBytes, N);
        scanIo.enqueueCallback(new StatusResponseCallback(this, addressBytes));

        // Async ends the current tick loop and makes later ticks return early.
        state = ProcessState.MPS_Async;
    }

    @Override
    public ProcessState checkBus(Unit unit, DaliBus bus) {
        return super.checkBus(unit, bus);
    }

}
